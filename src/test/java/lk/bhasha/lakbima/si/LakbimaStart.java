/*
 * A Robolectric run that prints the dashboard's contents rather than asserting them. It starts
 * NewsServer on the data file named by the posts system property and builds DashboardActivity. It
 * then runs the main looper until loading settles. Finally it writes the category names, the
 * featured title and each dashboard row to standard output.
 */
package lk.bhasha.lakbima.si;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the stand-in server on its data file (-Dposts=..., default stubs/server/posts.json),
 * launches DashboardActivity under Robolectric and prints what the dashboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LakbimaStart {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so any fetch made during setup reaches it.
        NewsServer.start(new File(System.getProperty("posts", "stubs/server/posts.json")));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.list_dashboard);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipe_dashboard);
        // Polls every 100 ms, running queued main-thread work each time. It stops once the refresh
        // has ended and the adapter holds more than one entry, or after 30 seconds; on a timeout
        // it prints whatever is shown by then.
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((swipe.isRefreshing() || list.getAdapter().getCount() <= 1) && System.currentTimeMillis() < end);

        StringBuilder out = new StringBuilder("\n=== Lakbima dashboard ===\nCategories:");
        ListAdapter categories = ((ListView) dashboard.findViewById(R.id.list_categories)).getAdapter();
        for (int i = 0; i < categories.getCount(); i++) {
            // getView with a null convertView builds a fresh row for each category, so rows are
            // read even when not on screen.
            out.append("  ").append(text(categories.getView(i, null, list), R.id.lblListItem));
        }
        out.append("\nFeatured: ").append(text(dashboard.getWindow().getDecorView(), R.id.txt_featured_news_title));
        ListAdapter rows = list.getAdapter();
        // Starts after the header views, so only adapter rows are printed. A row with a category
        // name field is a section heading; otherwise it is a post, printed with its title and
        // time.
        for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            String category = text(row, R.id.txt_category_name);
            out.append(category != null ? "\n[" + category + "]"
                    : "\n  - " + text(row, R.id.txt_news_title) + " (" + text(row, R.id.txt_news_date_time) + ")");
        }
        System.out.println(out.append("\n"));
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Null when the view lacks that id, which is how headings and post rows are told apart.
        return text == null ? null : text.getText().toString();
    }
}
