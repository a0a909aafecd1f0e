/*
 * Turns a ViewPager into a slideshow that moves to the next page on a timer. setAdapter wraps the
 * caller's SlideShowAdapter in an inner PagerAdapter whose page count comes from the supplied
 * list. createSlideShow then hides the pager when the list is empty. Otherwise it swaps the
 * pager's internal scroller for one with a fixed duration and starts a Handler loop that calls
 * next every changeRate ms. next wraps from the last page back to the first.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.List;

public class SlideShow {
    private List<?> objects;
    private BaseSlideShowAdapter slideShowAdapter;

    /**
     * Delay in ms between automatic page changes; the runnable reads it on every repost, so a
     * later setChangeRate applies from the next tick.
     */
    private int changeRate = 3000;
    /**
     * Scroll animation length in ms; it is copied into the FixedSpeedScroller at creation, so
     * changing it after setAdapter does not affect the installed scroller.
     */
    private int changeAnimationTime = 2000;

    private Handler postHandler;
    private ViewPager pager;

    public SlideShow(ViewPager pager){
        this.pager = pager;
    }

    public void setChangeRate(int changeRate){
        this.changeRate = changeRate;
    }

    public void setChangeAnimationTime(int changeAnimationTime){
        this.changeAnimationTime = changeAnimationTime;
    }

    public void setAdapter(SlideShowAdapter adapter, List<?> items){
        // BaseSlideShowAdapter.getCount reads this field, so the list given here sets the page
        // count.
        this.objects = items;
        slideShowAdapter = new BaseSlideShowAdapter(adapter);
        pager.setAdapter(slideShowAdapter);
        createSlideShow(items);
    }

    private void createSlideShow(List<?> items){
        objects = items;
        // An empty list hides the pager and starts no timer.
        if(items.size() == 0){
            pager.setVisibility(View.GONE);
        } else {
            try {
                // Reflection replaces ViewPager's private mScroller so every animated scroll,
                // including those from next, lasts changeAnimationTime. If the field cannot be
                // found or set, the error is printed and the default scroll speed stays.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), changeAnimationTime);
                mScroller.set(pager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
            pager.setCurrentItem(0);

            // The timer and attach listener are created only once per instance; later setAdapter
            // calls keep the running loop and only swap adapter and list.
            if(postHandler == null){
                postHandler = new Handler();
                final Runnable slide = new Runnable() {
                    @Override
                    public void run() {
                        next();
                        // The runnable reschedules itself, so the loop continues until its
                        // callbacks are removed.
                        postHandler.postDelayed(this, changeRate);
                    }
                };
                postHandler.postDelayed(slide, changeRate);
                // stops when the pager leaves its window (its screen closed), starts again if it comes back
                pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        // Removing first ensures only one pending run exists, even when the
                        // initial post from creation is still queued.
                        postHandler.removeCallbacks(slide);
                        postHandler.postDelayed(slide, changeRate);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        postHandler.removeCallbacks(slide);
                    }
                });
            }
        }
    }

    private class BaseSlideShowAdapter extends PagerAdapter{
        private SlideShowAdapter adapter;

        BaseSlideShowAdapter(SlideShowAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position){
            ViewGroup group = adapter.initItems(collection, position);
            collection.addView(group);
            return group;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Reads the outer objects field, so the count always reflects the list from the latest
            // setAdapter.
            return objects.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page ViewGroup itself as the key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title; position is ignored.
            return adapter.getTitle();
        }
    }

    private class FixedSpeedScroller extends Scroller{
        private int mDuration = changeAnimationTime;
        FixedSpeedScroller(Context context, int mDuration){
            super(context);
            this.mDuration = mDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Both startScroll overloads discard any requested duration and use mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    private void next(){
        if(slideShowAdapter != null){
            int current = pager.getCurrentItem();
            // Wraps around: with 3 items, page 2 goes to 0, while page 0 goes to 1.
            if (current == slideShowAdapter.getCount() - 1) {
                pager.setCurrentItem(0, true);
            } else {
                pager.setCurrentItem(current+1, true);
            }
        }
    }

    public interface SlideShowAdapter {
        /**
         * The returned ViewGroup is added to collection by BaseSlideShowAdapter, so it must not
         * already have a parent.
         */
        ViewGroup initItems(ViewGroup collection, int position);
        String getTitle();
    }
}
