package lk.bhasha.lakbima.si.activities;

import android.os.Bundle;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.fragments.VideoFragment;
import lk.bhasha.sdk.BhashaActivity;

/**
 * Plays the YouTube video whose id is the extra "id".
 */
public class YoutubePlayerActivity extends BhashaActivity {

    /**
     * This key is private, so callers pass the literal "id".
     */
    private static final String EXTRA_ID = "id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        VideoFragment fragment = VideoFragment.newInstance();
        // The id is set before the commit. VideoFragment saves it, so a recreated fragment keeps
        // it.
        fragment.setVideoId(getIntent().getStringExtra(EXTRA_ID));
        // replace: after a rotation the restored player gives way to this one, so only one plays
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_video, fragment).commit();
    }
}
