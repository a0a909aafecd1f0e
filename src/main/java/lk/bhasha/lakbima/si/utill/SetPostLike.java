/*
 * Sends a like for a post by a user to the server in the background and logs the reply; nothing is
 * returned to the caller.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetPostLike extends AsyncTask<String, String, String> {

    private static final String TAG = SetPostLike.class.getSimpleName();

    private Context mContext;

    public SetPostLike(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        boolean isNetworkAvailable = DownloadData.isNetworkAvailable(mContext);
        if (isNetworkAvailable) {
            // execute must be given the post id and then the user id. Fewer than two strings
            // throws ArrayIndexOutOfBoundsException, but only when a network is present, because
            // offline the task returns before it reads params.
            String postID = params[0];
            String userID = params[1];
            List<NameValuePair> setPostLikeNameValuePairs = new ArrayList<>();
            setPostLikeNameValuePairs.add(new BasicNameValuePair("id", postID));
            setPostLikeNameValuePairs.add(new BasicNameValuePair("user", userID));
            String result = DownloadData.postDataOnGet("https://news.example/api/index.php/like/AddLikePost", setPostLikeNameValuePairs, mContext);
            BhashaLog.d(TAG, result);
        }
        return null;
    }
}
