/*
 * Shows one news item per page in a ViewPager and opens at the position passed in the intent. The
 * type extra chooses the source. The category-list type uses a NewsDetailFragmentAdapter. Any
 * other value, including a missing extra, pages over the application's dashboard headers. The up
 * button finishes the activity.
 */
package lk.bhasha.lakbima.si.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.adapters.NewsDetailFragmentAdapter;
import lk.bhasha.lakbima.si.configs.PuvathController;
import lk.bhasha.lakbima.si.fragments.DashboardDetailNewsItemFragment;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.sdk.BhashaActivity;

/**
 * Pages through news: the dashboard's headers (type 1) or the posts of a category list (type 2),
 * opening at the given position.
 */
public class DetailNewsActivity extends BhashaActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_POSITION = "position";
    public static final int TYPE_DASHBOARD = 1;
    public static final int TYPE_CATEGORY_LIST = 2;

    public static boolean isPush = false;
    public static boolean isPushNotificAsyncCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // A missing type defaults to the dashboard.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_DASHBOARD);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_detail);
        if (type == TYPE_CATEGORY_LIST) {
            pager.setAdapter(new NewsDetailFragmentAdapter(getSupportFragmentManager(), this, type));
        } else {
            List<Header> headers = ((PuvathController) getApplication()).getHeaders();
            pager.setAdapter(new DashboardNewsAdapter(getSupportFragmentManager(), headers));
        }
        // The position is set after the adapter so the pager has pages to move to. A missing
        // position opens the first page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new fragment for each header as its page is needed; a state pager adapter may drop
     * the fragments of distant pages and keep only their saved state. The adapter holds the
     * controller's list object, not a copy, so getCount follows that list's size.
     */
    private static class DashboardNewsAdapter extends FragmentStatePagerAdapter {

        private final List<Header> headers;

        DashboardNewsAdapter(FragmentManager fm, List<Header> headers) {
            super(fm);
            this.headers = headers;
        }

        @Override
        public Fragment getItem(int position) {
            return DashboardDetailNewsItemFragment.newInstance(headers.get(position), position);
        }

        @Override
        public int getCount() {
            return headers.size();
        }
    }
}
