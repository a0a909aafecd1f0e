/*
 * Background refresh of the dashboard's category news list, run only when the network is up.
 * doInBackground requests page 1 with length 3 in the selected language and catList categories,
 * then parses the reply with Gson. Each post becomes a HeaderCategory row followed by a
 * HeaderCategoryItem row, and the category row is added only the first time that category appears.
 * The list is given to the DashboardActivity controller and saved to a file, and the current time
 * is stored as lastOnline. onPostExecute logs the timings and stops the swipe spinner.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.HeaderCategory;
import lk.bhasha.lakbima.si.model.HeaderCategoryItem;
import lk.bhasha.lakbima.si.model.NewsObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadDataTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Must be a DashboardActivity, because doInBackground casts it to reach the controller and the
	 * news setters.
	 */
	Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	private static final String EMPTY_STRING = "";
	private static final int PAGE_NUMBER = 1;
	private static final int PAGE_LENGTH = 3;
	/**
	 * Sent as the category parameter; it starts empty and no method here assigns it.
	 */
	private String catList = "";
	/**
	 * Millisecond timestamps for download and parse timing. When the network check fails they stay
	 * 0, so both logged times are 0.
	 */
	private long dStart;
	private long jStart;
	private long dFinish;
	private long jFinish;

	public DownloadDataTask(Context context,
			SwipeRefreshLayout swipeRefreshLayout) {
		this.context = context;
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			final GsonBuilder builder = new GsonBuilder();
			final Gson gson = builder.create();
			ArrayList<Header> baseItems = new ArrayList<Header>();
			String responce = EMPTY_STRING;
			List<NameValuePair> getPostByCategoryNameValuePairs = new ArrayList<NameValuePair>();
			getPostByCategoryNameValuePairs.add(new BasicNameValuePair("page",
					String.valueOf(PAGE_NUMBER)));
			getPostByCategoryNameValuePairs.add(new BasicNameValuePair(
					"length", String.valueOf(PAGE_LENGTH)));
			getPostByCategoryNameValuePairs.add(new BasicNameValuePair(
					"format", "json"));
			getPostByCategoryNameValuePairs.add(new BasicNameValuePair(
					"language", AppHandler.getSelelctedLanguage(context)));
			getPostByCategoryNameValuePairs.add(new BasicNameValuePair(
					"category", catList));

			if (DownloadData.isNetworkAvailable(context)) {
				// get and save data
				dStart = System.currentTimeMillis();
				responce = DownloadData
						.postDataOnGet(
								"https://news-portal.example/api/index.php/post/GetPostsByCategory",
								getPostByCategoryNameValuePairs, context);
				dFinish = System.currentTimeMillis();
				jStart = System.currentTimeMillis();
				NewsObject newsObject = gson.fromJson(responce,
						NewsObject.class);
				// Order follows the posts, not the categories. For categories 5, 5, 8 the list
				// becomes cat5, post1, post2, cat8, post3. For 5, 8, 5 it becomes cat5, post1,
				// cat8, post2, post3, so post3 sits after cat8's section row.
				for (NewsObject.Post post : newsObject.getPosts()) {
					HeaderCategory headerCategory = new HeaderCategory(post
							.getCategory());
					// A failure while adding one post's rows is printed, and the loop moves on to
					// the next post.
					try {
						if (!baseItems.contains(headerCategory))
							baseItems.add(headerCategory);
						HeaderCategoryItem headerCategoryItem = new HeaderCategoryItem(
								post);
						baseItems.add(headerCategoryItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((DashboardActivity) context).setNewsObject(newsObject);

				jFinish = System.currentTimeMillis();
				((DashboardActivity) context).getaController().setHeaders(
						baseItems);
				// Saves the controller's headers, which are the list just set, to a file through
				// Deserializer.
				Deserializer.saveHeadrToFile(context,
						((DashboardActivity) context).getaController()
								.getHeaders());
				// get Preference
				SharedPreferences sPrefs = context.getSharedPreferences(
						"Dinamina", Context.MODE_PRIVATE);

				// get todays date
				Calendar c = Calendar.getInstance();
				// Reached only after the fetch, parse and file save succeed, since any earlier
				// exception jumps to the outer catch; lastOnline therefore marks the last
				// successful refresh.
				long todaysDate = c.getTimeInMillis();
				// save now as the last online time

				SharedPreferences.Editor editor = sPrefs.edit();
				editor.putLong("lastOnline", todaysDate);
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				editor.commit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		BhashaLog.d("Downoad Time", dFinish - dStart + EMPTY_STRING);
		BhashaLog.d("Json Time", jFinish - jStart + EMPTY_STRING);
		// Runs on the main thread after a failed download too, since doInBackground catches its
		// exceptions; this keeps the spinner from spinning forever.
		this.swipeRefreshLayout.setRefreshing(false);

	}

}
