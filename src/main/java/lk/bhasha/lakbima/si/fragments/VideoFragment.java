/*
 * Plays a YouTube video by loading its embed page into a WebView created in code, with JavaScript
 * turned on. The caller sets the video id before the fragment is shown. The id is kept in the
 * saved instance state, so a recreated fragment reloads the same video.
 */
package lk.bhasha.lakbima.si.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A YouTube video: a WebView on the video's embed page.
 */
public class VideoFragment extends Fragment {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";
    private static final String KEY_VIDEO_ID = "videoId";

    private String videoId;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with its no-argument constructor and setVideoId is not
        // called again, so the id comes from the saved state here.
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getString(KEY_VIDEO_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_VIDEO_ID, videoId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(EMBED_URL + videoId);
        return webView;
    }
}
