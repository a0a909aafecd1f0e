/*
 * Supplies a ViewPager with detail fragments for news posts. The page count is fixed when the
 * adapter is built. It comes from the controller's news list when the push-notification flag is
 * set, and otherwise from RecentFragment.postsNewsList; getItem reads the same two sources. Live
 * fragments are kept in a map by position, filled in instantiateItem and emptied in destroyItem,
 * so getFragment finds only pages that currently exist.
 */
package lk.bhasha.lakbima.si.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import lk.bhasha.lakbima.si.activities.DetailNewsActivity;
import lk.bhasha.lakbima.si.configs.PuvathController;
import lk.bhasha.lakbima.si.fragments.DetailNewsItemFragment;
import lk.bhasha.lakbima.si.fragments.RecentFragment;

/**
 * USED  : Adapter for News Detail Activity, to support Pager Fragments (Dynamically Pagers).
 */

public class NewsDetailFragmentAdapter extends FragmentStatePagerAdapter{

    private HashMap<Integer, Fragment> fragments;
    /**
     * Stays 0 for any type other than TYPE_CATEGORY_LIST, which leaves the pager empty.
     */
    private int mCount = 0;
    private int type;
    private PuvathController aController;

    public NewsDetailFragmentAdapter(FragmentManager fm , Context context , int type){
        super(fm);
        aController = (PuvathController) context.getApplicationContext();
        fragments = new HashMap<Integer, Fragment>();
        try {
            if(type == DetailNewsActivity.TYPE_CATEGORY_LIST) {
                if (DetailNewsActivity.isPushNotificAsyncCalled) {
                    mCount = aController.getNewsObjects().size();
                }else {
                    mCount = RecentFragment.postsNewsList.size();
                }
            }
            this.type = type ;
        }catch (Exception ex){
            // If the lookup throws, the pager is left empty; type is assigned after the lookup, so
            // it keeps its default of 0.
            ex.printStackTrace();
            mCount = 0;
        }
    }

    /*Keeps a reference to each instantiated fragment by position*/
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Records only the first fragment seen for a position; destroyItem removes it, so a page
        // that is rebuilt later is recorded anew.
        if(!fragments.containsKey(position) && object instanceof  Fragment){
            fragments.put(position , (Fragment)object);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }


    @Override
    public Fragment getItem(int position) {

        if(type == DetailNewsActivity.TYPE_CATEGORY_LIST){
            if(DetailNewsActivity.isPushNotificAsyncCalled){
                // The flag is cleared on first use, so only the first page built reads the
                // controller's list, and later pages read RecentFragment.postsNewsList.
                DetailNewsActivity.isPushNotificAsyncCalled = false ;
                return DetailNewsItemFragment.newInstance(aController.getNewsObjects().get(position), position);
            }else {
                // Falls through to an empty Fragment when the position is past the recent list or
                // isPush is set.
                if(RecentFragment.postsNewsList.size() > position && !DetailNewsActivity.isPush) {
                    return DetailNewsItemFragment.newInstance(RecentFragment.postsNewsList.get(position), position);
                }
            }
        }

        return new Fragment();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Returns null for a page that is not currently instantiated.
     */
    public Fragment getFragment(int position){
        return fragments != null && fragments.containsKey(position) ? fragments.get(position) : null;
    }
}
