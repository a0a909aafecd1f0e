/*
 * Plain HTTP helpers: a connectivity check, and a GET that returns the response body as UTF-8
 * text.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DownloadData {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, or when that network is not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	// GET with the pairs as the query string; "" when there is no answer
	public static String postDataOnGet(String url, List<NameValuePair> params, Context context) {
		try {
			// The pairs are form-encoded, so q=a b and p=2 give url?q=a+b&p=2. Any failure is
			// printed and turned into an empty string.
			return downloadDataOnJS(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Throws IOException when the connection fails or the server answers with an error status,
	 * because getInputStream throws in both cases. The connection is disconnected on every path.
	 */
	public static String downloadDataOnJS(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			String result = IOUtils.toString(in, StandardCharsets.UTF_8);
			in.close();
			return result;
		} finally {
			connection.disconnect();
		}
	}
}
