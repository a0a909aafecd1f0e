// Stand-in for the Android support library's android.support.v4.view.ViewPager: shows one page of its adapter at a
// time. The current page and its neighbours are instantiated into the pager, laid out side by side, and the pager
// scrolls to the current one; pages further away are destroyed. No swipe gesture: pages change with setCurrentItem.
// As in the real one, a new adapter's pages are made a little later (at the first of: setCurrentItem, measuring,
// the next turn of the main loop), so that a setCurrentItem right after setAdapter does not make page 0 first.
package android.support.v4.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final long FRAME_MILLIS = 16;

    private static final class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    // the scroller of smooth page changes (SlideShow puts its own here by reflection)
    private Scroller mScroller;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private boolean mPopulatePending;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPopulateRunnable = new Runnable() {
        @Override
        public void run() {
            populateIfPending();
        }
    };
    // moves a smooth page change on, a frame at a time, until the scroller is done
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                mHandler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public ViewPager(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (mAdapter != null) {
            mPopulatePending = true;
            mHandler.post(mPopulateRunnable);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        // This always jumps without animation, unlike the real ViewPager, whose one-argument
        // setCurrentItem animates the change once the pager has had its first layout.
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollToCurrent(smoothScroll);
        if (changed) {
            // Listeners only ever get onPageSelected in this stub, while the real pager also calls
            // onPageScrolled and onPageScrollStateChanged as pages move.
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    private void populateIfPending() {
        if (mPopulatePending && mAdapter != null) {
            populate();
        }
    }

    // Instantiates the current page and its neighbours, destroys the others, and marks the current one.
    private void populate() {
        mPopulatePending = false;
        mHandler.removeCallbacks(mPopulateRunnable);
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(mAdapter.getCount() - 1, mCurItem + 1);
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        Object current = null;
        for (int position = first; position <= last; position++) {
            ItemInfo ii = infoForPosition(position);
            if (ii == null) {
                ii = new ItemInfo(mAdapter.instantiateItem(this, position), position);
                mItems.add(ii);
            }
            if (position == mCurItem) {
                current = ii.object;
            }
        }
        mAdapter.setPrimaryItem(this, mCurItem, current);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent(boolean smoothScroll) {
        int dest = mCurItem * pageWidth();
        mHandler.removeCallbacks(mScrollStep);
        if (smoothScroll && pageWidth() > 0) {
            // The Scroller's default duration is used here, while the real pager works out the
            // settle duration from the distance to travel.
            mScroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0);
            mHandler.post(mScrollStep);
        } else {
            mScroller.abortAnimation();
            scrollTo(dest, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populateIfPending();
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            int left = getPaddingLeft() + (ii != null ? ii.position : mCurItem) * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        }
        if (mScroller.isFinished()) {
            scrollTo(mCurItem * width, 0);
        }
    }
}
