/*
 * Drives the dashboard against a NewsServer built from Posts: it selects the home item, clicks the
 * category at position 3 and checks the recent list that RecentFragment fills page by page. With
 * 200 business posts the first answer is only part of the set. That lets the test see a row click
 * start DetailNewsActivity, the progress view while a page is pending, and the final state once
 * Constantz.haspage is false. RecentFragment.postsNewsList and Constantz.haspage are static, so
 * they are read directly once the UI settles.
 */
package lk.bhasha.lakbima.si.fragments;

import static lk.bhasha.lakbima.si.Posts.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import lk.bhasha.Wait;
import lk.bhasha.lakbima.si.Posts;
import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.lakbima.si.activities.DetailNewsActivity;
import lk.bhasha.lakbima.si.configs.Constantz;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    @Test
    public void aCategoryListsItsPostsPageByPageUntilTheServerHasNoMore() {
        // The Local post is as new as Business 1, so its absence from the first rows shows that
        // only the clicked category is listed; business post i is i hours old.
        Posts posts = new Posts().add(1000, 1, "Local news", "<p>Local text.</p>", HOUR, false);
        for (int i = 1; i <= 200; i++) {
            posts.add(i, 4, "Business " + i, "<p>Business text.</p>", i * HOUR, false);
        }
        NewsServer server = posts.serve();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView categories = dashboard.findViewById(R.id.list_categories);
        dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The click needs the row view at position 3, so it waits until the category list has
        // bound all five rows.
        Wait.until(() -> categories.getChildCount() == 5);
        categories.performItemClick(categories.getChildAt(3), 3, 3);

        // The recent list exists only after the click, so its lookup can be null at first; more
        // than two children means the rows checked below are bound.
        Wait.until(() -> dashboard.findViewById(R.id.list_recent) != null
                && ((ListView) dashboard.findViewById(R.id.list_recent)).getChildCount() > 2);
        ListView list = dashboard.findViewById(R.id.list_recent);
        View progress = dashboard.findViewById(R.id.progress_recent);
        // Business i is i hours old, so the age text reads one and two hours in the app's Sinhala
        // wording.
        assertEquals("Business 1 | පැය 1කට පෙර", row(list.getChildAt(0)));
        assertEquals("Business 2 | පැය 2කට පෙර", row(list.getChildAt(1)));
        // Fewer than 200 posts loaded means the first answer held one page, not the whole set.
        assertTrue(RecentFragment.postsNewsList.size() < 200);

        // a row opens the detail pager (category list type) at its position
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("type", 0));
        // Position 1 is the clicked row's index, so the pager opens on Business 2.
        assertEquals(1, detail.getIntExtra("position", -1));

        // at the end of the list the next page is asked for; the server holding its answer back (its handlers are
        // synchronized on it), the list shows that it is loading
        synchronized (server) {
            // Scrolling is repeated on each poll because the next page is asked for only on
            // reaching the end, and the end moves as rows bind.
            Wait.until(() -> {
                list.scrollListBy(10000);
                return progress.getVisibility() == View.VISIBLE;
            });
        }
        // Once the lock is released, pages keep arriving; each poll scrolls to ask for the next
        // until haspage is false, all 200 rows are in the adapter and the progress view is gone.
        Wait.until(() -> {
            list.scrollListBy(10000);
            return !Constantz.haspage && list.getAdapter().getCount() == 200 && progress.getVisibility() == View.GONE;
        });
        // Pages are appended in order, so the static list holds Business 1 to Business 200 with no
        // gap or repeat.
        for (int i = 0; i < 200; i++) {
            assertEquals("Business " + (i + 1), RecentFragment.postsNewsList.get(i).getTitle());
        }
        // A last visible position of 199 means the list reached its final row, and a non-empty
        // text shows that row was bound.
        assertEquals(199, list.getLastVisiblePosition());
        assertFalse(row(list.getChildAt(list.getChildCount() - 1)).isEmpty());

        // scrolled back up, the ad row (the sixth) bound again on its recycled row holds one banner
        while (list.getFirstVisiblePosition() > 5) {
            // Steps of half a height stop as soon as the first visible position is 5 or less while
            // row 5 is still on screen, so 5 minus the first position indexes its child.
            list.scrollListBy(-list.getHeight() / 2);
        }
        View ad = list.getChildAt(5 - list.getFirstVisiblePosition());
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.ad_layout)).getChildCount());
    }

    /**
     * Joins a row's title and its age text with " | " so one assertion checks both.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.txt_news_title)).getText() + " | "
                + ((TextView) row.findViewById(R.id.txt_news_date_time)).getText();
    }
}
