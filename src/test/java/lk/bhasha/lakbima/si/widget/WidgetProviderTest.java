package lk.bhasha.lakbima.si.widget;

import static lk.bhasha.lakbima.si.Posts.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import lk.bhasha.lakbima.si.Posts;
import lk.bhasha.lakbima.si.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    @Test
    public void theWidgetListsARowPerRecentPost() {
        Posts posts = new Posts();
        for (int i = 1; i <= 25; i++) {
            // Categories cycle with 1 + i % 5 (i = 1 gives 2, i = 5 gives 1), and post i is i
            // minutes old.
            posts.add(i, 1 + i % 5, "Post " + i, "<p>Text.</p>", i * MINUTE, false);
        }
        posts.serve();
        ListView list = widgetList();
        // the server's first page of recent posts (the widget asks for 20)
        assertEquals(20, list.getAdapter().getCount());
        // a row: the title drawn into an image, and the post's thumbnail
        View row = list.getAdapter().getView(19, null, list);
        assertNotNull(bitmap(row, R.id.img_text));
        assertNotNull(bitmap(row, R.id.img_news_image));
        // the factory downloads when the host asks for its data (off the host's main thread), not in onCreate; again on a refresh
        ListProvider factory = new ListProvider(RuntimeEnvironment.getApplication(), new Intent());
        factory.onCreate();
        // onCreate alone downloads nothing, so the count is 0.
        assertEquals(0, factory.getCount());
        factory.onDataSetChanged();
        // Two refreshes still give 20, not 40: each refresh replaces the list rather than adding
        // to it.
        factory.onDataSetChanged();
        assertEquals(20, factory.getCount());
    }

    @Test
    public void withoutNetworkTheWidgetListIsEmpty() {
        new Posts().add(1, 1, "Post 1", "<p>Text.</p>", MINUTE, false).serve();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network the factory keeps an empty list.
        assertEquals(0, widgetList().getAdapter().getCount());
    }

    /** The list of a widget added to the home screen, its rows made by the app's WidgetService. */
    private static ListView widgetList() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // apply the provider's views inside a widget host view, as a launcher does: only there a list gets its adapter
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
        ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.list_widget);
        // the platform's adapter calls onDataSetChanged on a new factory after onCreate; Robolectric's calls only onCreate
        list.getAdapter().getCount();
        RemoteViewsService.RemoteViewsFactory factory = ReflectionHelpers.getField(
                ReflectionHelpers.getField(Shadow.extract(list.getAdapter()), "adapter"), "val$remoteViewsFactory");
        factory.onDataSetChanged();
        return list;
    }

    private static Bitmap bitmap(View row, int id) {
        // The cast holds only for an image set as a bitmap.
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }
}
