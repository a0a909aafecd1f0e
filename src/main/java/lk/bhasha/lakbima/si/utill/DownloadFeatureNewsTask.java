/*
 * Fetches featured posts for the dashboard, then starts the category refresh. When the network is
 * up, doInBackground requests page 1 with length 3 in the selected language. It stores the first
 * post as the featured post and the whole reply on the DashboardActivity, then resets the
 * controller's headers to an empty list. onPostExecute then runs DownloadDataTask with the same
 * context and swipe layout, so the two requests run one after the other and that task stops the
 * spinner.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.NewsObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadFeatureNewsTask extends AsyncTask<Void, Void, Void> {

	Context mContext;
	SwipeRefreshLayout swipeLayout;
	private static final String EMPTY_STRING = "";
	private static final int PAGE_NUMBER = 1;
	private static final int PAGE_LENGTH = 3;
	private long dStart;
	private long jStart;
	private long dFinish;
	private long jFinish;

	public DownloadFeatureNewsTask(Context context,
			SwipeRefreshLayout swipeLayout) {
		this.mContext = context;
		this.swipeLayout = swipeLayout;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			final GsonBuilder builder = new GsonBuilder();
			final Gson gson = builder.create();
			// Stays empty; it is handed to the controller so the old headers are cleared before
			// DownloadDataTask sets new ones.
			ArrayList<Header> newsItems = new ArrayList<Header>();
			String responce = EMPTY_STRING;
			List<NameValuePair> getFeaturedNewsNameValuePairs = new ArrayList<NameValuePair>();
			getFeaturedNewsNameValuePairs.add(new BasicNameValuePair("page",
					String.valueOf(PAGE_NUMBER)));
			getFeaturedNewsNameValuePairs.add(new BasicNameValuePair(
					"length", String.valueOf(PAGE_LENGTH)));
			getFeaturedNewsNameValuePairs.add(new BasicNameValuePair(
					"format", "json"));
			getFeaturedNewsNameValuePairs.add(new BasicNameValuePair(
					"language", AppHandler.getSelelctedLanguage(mContext)));
			if (DownloadData.isNetworkAvailable(mContext)) {
				// get and save data
				dStart = System.currentTimeMillis();
				responce = DownloadData.postDataOnGet(
						"https://news-portal.example/api/index.php/post/GetFeaturedNews",
						getFeaturedNewsNameValuePairs, mContext);
				dFinish = System.currentTimeMillis();
				jStart = System.currentTimeMillis();
				// An empty posts list makes get(0) throw. The catch then skips the later setters
				// and the header reset.
				NewsObject newsObject = gson.fromJson(responce,
						NewsObject.class);
				((DashboardActivity) mContext).setFeathuredPost(newsObject
						.getPosts().get(0));
				((DashboardActivity) mContext)
						.setNewsObjectFeatureNews(newsObject);
				jFinish = System.currentTimeMillis();
				((DashboardActivity) mContext).getaController().setHeaders(
						newsItems);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Starts even when this download failed, because errors are caught in doInBackground; the
		// spinner is left for that task to stop.
		DownloadDataTask dDataTask = new DownloadDataTask(mContext,
				this.swipeLayout);
		dDataTask.execute();
	}

}
