package lk.bhasha.lakbima.si.views;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import lk.bhasha.lakbima.si.R;

/**
 * A ScrollView whose header image (R.id.backgroundImage) moves at half the scroll. After init(actionBar),
 * scrolling hides the action bar while the header image is in view and shows it once the image has scrolled away.
 */
public class ParallaxScrollView extends ScrollView {

    private ActionBar actionBar;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The image is looked up on every scroll. Without that id nothing moves and the bar is
        // left alone.
        View backgroundImage = findViewById(R.id.backgroundImage);
        if (backgroundImage == null) {
            return;
        }
        // The image moves at half speed: a 200 px scroll shifts it down 100 px.
        backgroundImage.setTranslationY(t / 2f);
        if (actionBar == null) {
            return;
        }
        // only the scrolled page decides: the pages of a pager share one action bar
        boolean imageInView = t < backgroundImage.getBottom() + backgroundImage.getTranslationY();
        // Hide and show are called only on a change of state, not on every scroll step.
        if (imageInView && actionBar.isShowing()) {
            actionBar.hide();
        } else if (!imageInView && !actionBar.isShowing()) {
            actionBar.show();
        }
    }
}
