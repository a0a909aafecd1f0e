// Stand-in for the Android support library's android.support.v4.widget.SwipeRefreshLayout: holds one child; pulling
// down (a touch that goes down more than a threshold while the child cannot scroll up) sets it refreshing and calls
// the listener's onRefresh(). No spinner is drawn.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // how far the finger must travel down to start a refresh
    private static final int PULL_THRESHOLD_DP = 64;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final float mThreshold;
    private float mDownY;
    private boolean mPulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows or hides the refreshing state; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private boolean canChildScrollUp() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }

    // Follows the gesture; returns true once it has started a refresh.
    private boolean trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = isEnabled() && !mRefreshing && !canChildScrollUp();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The refresh starts as soon as a move passes the threshold; the real layout
                // starts it only when the finger is lifted.
                if (mPulling && ev.getY() - mDownY > mThreshold) {
                    mPulling = false;
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mPulling = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean started = trackPull(ev);
        return started || mPulling;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // ignored, as the real one does for a child without nested scrolling: the pull must still be seen
    }
}
