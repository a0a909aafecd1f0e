/*
 * Posts a user's comment on a news post in the background and hands the parsed server reply to a
 * Handler on the main thread. doInBackground builds the form pairs, sends them only when the
 * network is up, and parses the JSON reply with Gson; any exception inside the try leaves the
 * result null. onPostExecute sends a Message carrying the reply under EXTRA_COMMENT_KEY, and sends
 * nothing when the result is null.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.model.NewsCommentObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPostComment extends AsyncTask<String, Void, NewsCommentObject> {
	private static final String TAG = AddPostComment.class.getSimpleName();
	public static final String EXTRA_COMMENT_KEY = "Comment";

	private Handler mHandler;
	private Context mContext;

	public AddPostComment(Handler handler, Context context) {
		this.mHandler = handler;
		this.mContext = context;
	}

	@Override
	protected NewsCommentObject doInBackground(String... params) {
		// Callers pass exactly this order: user id, post id, comment text. These reads sit outside
		// the try, so fewer than three params throws instead of yielding null.
		String userId = params[0];
		String postId = params[1];
		String comment = params[2];
		String result = "";
		NewsCommentObject obj = null;
		try {

			List<NameValuePair> setCommnetNameValuePairs = new ArrayList<NameValuePair>();
			setCommnetNameValuePairs.add(new BasicNameValuePair("id",
					String.valueOf(postId)));
			setCommnetNameValuePairs.add(new BasicNameValuePair("user",
					String.valueOf(userId)));
			setCommnetNameValuePairs
					.add(new BasicNameValuePair("comment", comment));
			if (DownloadData.isNetworkAvailable(mContext))
				result = DownloadData.postDataOnGet(
						"https://news-portal.example/api/index.php/comment/AddCommentPost",
						setCommnetNameValuePairs, mContext);
			BhashaLog.d(TAG, "Server Responce :" + result);
			// parse json string to object
			final GsonBuilder builder = new GsonBuilder();
			final Gson gson = builder.create();
			// With no network the result stays empty, and Gson returns null for empty input, so no
			// message is sent.
			obj = gson.fromJson(result, NewsCommentObject.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	@Override
	protected void onPostExecute(NewsCommentObject result) {
		// A null result covers no network, a failed request and a parse error alike; the handler
		// cannot tell them apart because it gets nothing.
		if (result != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable(EXTRA_COMMENT_KEY, result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
