/*
 * Wraps a MainNewsViewRowAdapter of posts in an EndlessAdapter that shows a loading row at the
 * list end and then fetches the next page of one category. cacheInBackground waits five seconds on
 * a background thread and reports from the global Constantz.haspage flag whether more data is
 * expected. appendCachedData then starts DataDownloadTask, which requests the page number kept in
 * SharedPreferences for this position, parses the JSON into a NewsObject and converts each title
 * and content. onPostExecute appends the posts to the wrapped adapter. The fragment's progress is
 * shown when a download starts and hidden when it ends.
 */
package lk.bhasha.lakbima.si.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.lakbima.si.configs.Constantz;
import lk.bhasha.lakbima.si.configs.PuvathController;
import lk.bhasha.lakbima.si.fragments.RecentFragment;
import lk.bhasha.lakbima.si.model.NewsObject;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DownloadData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EndlessListViewAdapter extends EndlessAdapter {

    private static final String TAG = EndlessListViewAdapter.class.getSimpleName();
    /**
     * Pause in milliseconds before each load check; it runs on a background thread, so the UI
     * keeps responding.
     */
    private static final int THREAD_SLEEP_TIME = 5000;
    List<NewsObject.Post> list;
    int catagory;
    RecentFragment fragment;
    /**
     * Keys the page counter as "page" + position (position 2 gives "page2"), so each list position
     * pages on its own.
     */
    int position;
    private SharedPreferences sharedPref;
    private Context context;
    private PuvathController aController;

    public List<NewsObject.Post> getNewsList() {
        return list;
    }

    /**
     * resid is the row layout for the wrapped adapter; the application context must be a
     * PuvathController or the cast throws ClassCastException.
     */
    public EndlessListViewAdapter(Context context, List<NewsObject.Post> list, int resid, int categoryId, int position, RecentFragment fragment) {

        super(new MainNewsViewRowAdapter(context, resid, list));
        this.context = context;
        aController = (PuvathController) context.getApplicationContext();
        this.list = list;
        this.catagory = categoryId;
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_endless_loading, null);
        return row;
    }

    @Override
    protected boolean cacheInBackground() {
        // this is running on a background thread.
        SystemClock.sleep(THREAD_SLEEP_TIME);
        // True makes EndlessAdapter call appendCachedData and keep paging; false ends paging and
        // removes the loading row.
        if (Constantz.haspage) {
            return true;
        } else {
            try {
                ((DashboardActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            return false;
        }
    }

    @Override
    protected void appendCachedData() {
        // back on foreground thread.
        //append data
        DataDownloadTask dt = new DataDownloadTask();
        // Posts arrive later through the task, so the progress indicator stays on until
        // onPostExecute hides it.
        dt.execute();
        fragment.handleProgress(true);
    }

    private class DataDownloadTask extends AsyncTask<String, Integer, NewsObject> {


        @Override
        protected NewsObject doInBackground(String... url) {
            String responce = "";
            try {
                NewsObject items = null;
                sharedPref = context.getSharedPreferences("Dinamina", Context.MODE_PRIVATE);
                // Stored 3 sends page 3 and stores 4; the default of 1 applies to a position never
                // paged before.
                int reqPage = sharedPref.getInt("page" + position, 1);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(reqPage++)));
                // Each request asks for 20 posts.
                nameValuePairs.add(new BasicNameValuePair("length", String.valueOf(20)));
                nameValuePairs.add(new BasicNameValuePair("format", "json"));
                nameValuePairs.add(new BasicNameValuePair("language", AppHandler.getSelelctedLanguage(context)));
                nameValuePairs.add(new BasicNameValuePair("category", String.valueOf(catagory)));
                nameValuePairs.add(new BasicNameValuePair("platform", "android"));
                // With no network nothing is sent, the counter is unchanged and null is returned.
                if (DownloadData.isNetworkAvailable(context)) {
                    responce = DownloadData.postDataOnGet("https://news.example/api/index.php/post/GetPostsByCategory", nameValuePairs, context);
                    SharedPreferences.Editor edit = sharedPref.edit();
                    // The counter is saved before parsing, so it advances even when the response
                    // fails to parse.
                    edit.putInt("page" + position, reqPage);
                    edit.apply();
                    try {
                        Gson gson = new GsonBuilder()
                                .create();
                        // Gson returns null for a null or empty response, so the getPosts call
                        // then throws and reaches the outer catch.
                        items = gson.fromJson(responce, NewsObject.class);
                        List<NewsObject.Post> posts = items.getPosts();
                        for (NewsObject.Post post : posts) {
                            post.setTitle(lk.bhasha.sdk.util.AppHandler.getString(context, post.getTitle()));
                            post.setContent(lk.bhasha.sdk.util.AppHandler.getString(context, post.getContent()));
                        }
                        return items;

                    } catch (Exception e) {
                        // Rethrowing sends every failure to the outer catch, where haspage becomes
                        // false and the next cacheInBackground stops paging.
                        throw e;
                    }
                }
            } catch (Exception ex) {
                Constantz.haspage = false;
                ex.printStackTrace();
            }
            // Reached only on failure or with no network; the logged response is empty if nothing
            // was fetched.
            Log.d(TAG, "Server Responce :" + responce);
            return null;
        }

        @Override
        protected void onPostExecute(NewsObject newsObject) {
            super.onPostExecute(newsObject);
            // The wrapped adapter is the MainNewsViewRowAdapter built in the constructor.
            MainNewsViewRowAdapter adapter = (MainNewsViewRowAdapter) getWrappedAdapter();
            try {
                // A null newsObject throws here and is caught, so nothing is appended but progress
                // is still hidden below.
                for (NewsObject.Post item : newsObject.getPosts()) {
                    adapter.add(item);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fragment.handleProgress(false);
        }
    }
}
