// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: sets how the
// RecyclerView (a LinearLayout here) lines up its items.
package android.support.v7.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int mOrientation = VERTICAL;
    private boolean mStackFromEnd;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        apply();
    }

    /** Items fill the view from its bottom. */
    public void setStackFromEnd(boolean stackFromEnd) {
        mStackFromEnd = stackFromEnd;
        apply();
    }

    void apply() {
        if (mRecyclerView != null) {
            mRecyclerView.setOrientation(mOrientation);
            mRecyclerView.setGravity(mStackFromEnd ? Gravity.BOTTOM : Gravity.TOP);
        }
    }
}
