/*
 * Reports one view of a post to the server in the background, sending the post id, a json format
 * flag and the selected language through DownloadData.postDataOnGet and logging the reply.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetPageViewCount extends AsyncTask<Void, Void, Void> {

    private static final String TAG = SetPageViewCount.class.getSimpleName();
    private int postID;
    private Context mContext;

    /**
     * The context is needed both for the network check and for the language lookup.
     */
    public SetPageViewCount(int postID, Context mContext) {
        this.postID = postID;
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When offline, nothing is sent or queued, so that view is not counted; the task returns
        // null in both cases.
        boolean isNetworkAvailable = DownloadData.isNetworkAvailable(mContext);
        if (isNetworkAvailable) {

            List<NameValuePair> setPageViewCountNameValuePairs = new ArrayList<>();
            setPageViewCountNameValuePairs.add(new BasicNameValuePair("id", String.valueOf(postID)));
            setPageViewCountNameValuePairs.add(new BasicNameValuePair("format", "json"));
            setPageViewCountNameValuePairs.add(new BasicNameValuePair("language", AppHandler.getSelelctedLanguage(mContext)));
            String result = DownloadData.postDataOnGet("https://news.example/api/index.php/post/AddPostView", setPageViewCountNameValuePairs, mContext);
            BhashaLog.d(TAG, result);
        }
        return null;
    }
}
