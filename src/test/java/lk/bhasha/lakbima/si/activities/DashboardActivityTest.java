/*
 * Robolectric tests of DashboardActivity against NewsServer answering from Posts data. They cover
 * the list of categories with their latest posts, the featured post, pull-to-refresh with and
 * without a network, and the category list reached from the toolbar's home button. Each test
 * serves its posts before building the activity, then uses Wait.until to run the main looper until
 * the views reach the expected state. The rows, text, homeButton and pullDown helpers read and
 * drive the views the way a user would. The h1000dp qualifier gives a tall screen, which matters
 * because rows reads only laid-out children.
 */
package lk.bhasha.lakbima.si.activities;

import static lk.bhasha.lakbima.si.Posts.DAY;
import static lk.bhasha.lakbima.si.Posts.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.Wait;
import lk.bhasha.lakbima.si.Posts;
import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.adapters.DashBoardAdapter;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.NewsCategorie;
import lk.bhasha.lakbima.si.utill.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DashboardActivityTest {

    /**
     * Three posts in two categories, aged 3 hours, 2 days and 1 hour; only post 3 is featured. The
     * dashboard shows them as five rows: two category headings and three posts.
     */
    private static Posts news() {
        return new Posts()
                .add(1, 1, "Local news", "<p>Local text.</p>", 3 * HOUR, false)
                .add(2, 1, "Older local news", "<p>Older text.</p>", 2 * DAY, false)
                .add(3, 2, "Foreign news", "<p>Foreign text.</p>", HOUR, true);
    }

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseHandler keeps its instance (on an earlier test's context) in a static: start from none
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        // The field is private and static, so setAccessible is needed and set takes null as its
        // target. Clearing it makes getInstance build a new handler on this test's context.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void showsTheFeaturedPostAndTheLatestPostsOfEachCategory() {
        news().serve();
        // The new database reports no data before the first start.
        assertFalse(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getHasData());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.list_dashboard);

        Wait.until(() -> rows(list).size() == 5);
        // Ages appear as relative text in hours or days; for example, post 2's 2 * DAY shows in
        // days.
        assertEquals(List.of("[දේශීය]", "Local news | පැය 3කට පෙර", "Older local news | දින 2කට පෙර",
                "[විදෙස්]", "Foreign news | පැය 1කට පෙර"), rows(list));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_featured_news).getVisibility());
        assertEquals("Foreign news", text(dashboard.findViewById(R.id.txt_featured_news_title)));

        // rows set anew, fewer than before, are all shown; the dashboard's refresh shows a change to them
        DashBoardAdapter adapter = (DashBoardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Items 3 and 4 of the wrapped adapter are the foreign heading and its post, matching the
        // rows asserted above. The list is mutable so it can be changed below.
        List<Header> foreign = new ArrayList<>(List.of(adapter.getItem(3), adapter.getItem(4)));
        adapter.setData(foreign);
        Wait.until(() -> rows(list).size() == 2);
        assertEquals(List.of("[විදෙස්]", "Foreign news | පැය 1කට පෙර"), rows(list));
        // Removes the post from the list given to setData, in place. After the static
        // refreshDashBoad, one row must remain, so the adapter is expected to show that same list
        // object.
        foreign.remove(1);
        DashBoardAdapter.refreshDashBoad();
        Wait.until(() -> rows(list).size() == 1);

        // the bundled categories are loaded on the first start only
        assertEquals(5, DatabaseHandler.getInstance(dashboard).getAllNewsCategories().size());
        // A second start must not load the five bundled categories again, so the count stays 5.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals(5, DatabaseHandler.getInstance(dashboard).getAllNewsCategories().size());
    }

    @Test
    public void pullingDownFetchesTheNewsAgainButNotWithoutNetwork() {
        news().serve();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.list_dashboard);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipe_dashboard);
        Wait.until(() -> rows(list).size() == 5);

        new Posts().add(4, 3, "Sports news", "<p>Sports text.</p>", 5 * HOUR, true).serve();
        pullDown(swipe);
        // Refreshing right after the gesture: the fetch runs in the background, and the spinner
        // stops when it returns.
        assertTrue(swipe.isRefreshing());
        Wait.until(() -> !swipe.isRefreshing());
        assertEquals(List.of("[ක්‍රීඩා]", "Sports news | පැය 5කට පෙර"), rows(list));
        assertEquals("Sports news", text(dashboard.findViewById(R.id.txt_featured_news_title)));

        // no network: nothing is fetched, what is shown stays
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The original posts are served again, so seeing them would prove a fetch happened without
        // a network. In the shadow, a null active network info means no connection.
        news().serve();
        pullDown(swipe);
        Wait.until(() -> !swipe.isRefreshing());
        assertEquals(List.of("[ක්‍රීඩා]", "Sports news | පැය 5කට පෙර"), rows(list));
        assertEquals("Sports news", text(dashboard.findViewById(R.id.txt_featured_news_title)));
    }

    @Test
    public void theHomeButtonShowsTheCategoriesAndOneShowsItsNews() {
        news().serve();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView categories = dashboard.findViewById(R.id.list_categories);
        View swipe = dashboard.findViewById(R.id.swipe_dashboard);
        // The category list starts hidden, until the home button is pressed.
        assertEquals(View.GONE, categories.getVisibility());

        homeButton(dashboard).performClick();
        Wait.until(() -> categories.getChildCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            names.add(text(categories.getChildAt(i).findViewById(R.id.lblListItem)));
        }
        assertEquals(List.of("දේශීය", "විදෙස්", "ක්‍රීඩා", "ව්‍යාපාර", "විනෝදාස්වාද"), names);

        // Position 1 is the second category. Its posts appear in list_recent, and the category
        // list and the dashboard are hidden.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // the first row is the loading row until the first page arrives
        Wait.until(() -> dashboard.findViewById(R.id.list_recent) != null
                && ((ListView) dashboard.findViewById(R.id.list_recent)).getChildCount() > 0
                && ((ListView) dashboard.findViewById(R.id.list_recent)).getChildAt(0).findViewById(R.id.txt_news_title) != null);
        View row = ((ListView) dashboard.findViewById(R.id.list_recent)).getChildAt(0);
        assertEquals("Foreign news", text(row.findViewById(R.id.txt_news_title)));
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.GONE, swipe.getVisibility());

        // Back removes the category's post list and shows the dashboard again without finishing
        // the activity.
        dashboard.onBackPressed();
        Wait.until(() -> dashboard.findViewById(R.id.list_recent) == null);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertFalse(dashboard.isFinishing());

        // a category the app has no icon for is listed too
        NewsCategorie.Categorie science = new NewsCategorie().new Categorie();
        // The inner Categorie needs an enclosing NewsCategorie instance. Id 6 is beyond the five
        // bundled categories.
        science.setId(6);
        science.setNameSi("විද්‍යාව");
        DatabaseHandler.getInstance(dashboard).addNewsCategory(science);
        // A new activity reads the categories again, so the added one is listed as the sixth
        // child.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView more = again.findViewById(R.id.list_categories);
        homeButton(again).performClick();
        Wait.until(() -> more.getChildCount() == 6);
        assertEquals("විද්‍යාව", text(more.getChildAt(5).findViewById(R.id.lblListItem)));
    }

    /** The dashboard rows shown below the featured post: "[category]" or "title | time". */
    private static List<String> rows(ListView list) {
        // Only ListView children are read, that is, rows laid out on screen. Children with neither
        // field are skipped.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.txt_category_name) != null) {
                rows.add("[" + text(row.findViewById(R.id.txt_category_name)) + "]");
            } else if (row.findViewById(R.id.txt_news_title) != null) {
                rows.add(text(row.findViewById(R.id.txt_news_title)) + " | " + text(row.findViewById(R.id.txt_news_date_time)));
            }
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View homeButton(DashboardActivity dashboard) {
        // The toolbar's navigation button is taken to be its first ImageButton child. The test
        // fails if there is none.
        ViewGroup toolbar = dashboard.findViewById(R.id.toolbar_dashboard);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no home button");
    }

    /** A finger pulling the top of the list down by half its height. */
    private static void pullDown(View view) {
        // Down near the top, a move to half the height, then up, at 0, 50 and 100 ms after now.
        // The events are dispatched straight to the SwipeRefreshLayout.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
