/*
 * Exercises BhashaActivity, SettRenderingEngine, SettUtil and AppHandler. BhashaActivity takes its
 * locale from the default language stored through SettRenderingEngine, and a notification_push_id
 * extra makes it send an acknowledgement to the NewsServer. SettRenderingEngine checks the
 * context's package name and shows a licence alert for one it does not accept. SettUtil builds
 * notifications and, with AppHandler, draws text into bitmaps sized from the display metrics.
 */
package lk.bhasha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;

import lk.bhasha.Wait;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** BhashaActivity, SettRenderingEngine and SettUtil. */
@RunWith(RobolectricTestRunner.class)
public class BhashaSdkTest {

    private static final String SINHALA = "ශ්‍රී ලංකා පුවත්";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The applied language shows as the first locale of the activity's configuration.
     */
    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void activityTakesTheDefaultLanguageAndAcknowledgesANotificationClick() {
        NewsServer server = Wait.server();
        // Sinhala unless another language is chosen; no push id, no acknowledgement
        assertEquals("si", language(Robolectric.buildActivity(BhashaActivity.class).setup().get()));
        // The choice is stored through the application context and read back the same way, so the
        // activity built next opens in Tamil.
        SettRenderingEngine.setDefaultLanguage(app, SettRenderingEngine.Language.tamil);
        assertEquals(SettRenderingEngine.Language.tamil, SettRenderingEngine.getDefaultLanguage(app));

        Intent fromNotification = new Intent(app, BhashaActivity.class).putExtra("notification_push_id", 41);
        assertEquals("ta", language(Robolectric.buildActivity(BhashaActivity.class, fromNotification).setup().get()));
        // The acknowledgement is sent asynchronously, so the test waits for one and then checks
        // that exactly one was sent, as JSON carrying PUSH_ID 41 and the app's package.
        Wait.until(() -> !server.acknowledgements().isEmpty());
        assertEquals(1, server.acknowledgements().size());
        assertTrue(server.acknowledgements().get(0).contains("\"PUSH_ID\":41"));
        assertTrue(server.acknowledgements().get(0).contains("\"APP\":\"lk.bhasha.lakbima.si\""));
    }

    @Test
    public void settStringsAreUnchangedAndAnotherPackageHasNoLicence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's own package passes the licence check, so no alert appears, and Sinhala text
        // comes back unchanged both ways.
        SettRenderingEngine sett = new SettRenderingEngine(activity);
        assertEquals(SINHALA, sett.getSettString(SINHALA));
        assertEquals(SINHALA, sett.getReverseSettString(SINHALA));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The wrapper changes only the package name, so the alert below comes from the licence
        // check alone, and no custom font is given.
        Context otherApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.news";
            }
        };
        new SettRenderingEngine(otherApp);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No license for SETT Rendering!", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().contains("(com.example.news) does not have a valid license"));
        assertNull(SettUtil.getCustomFont(otherApp));
    }

    @Test
    public void notificationsNeedATitleAndShowItAsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PendingIntent open = PendingIntent.getActivity(activity, 0, new Intent(activity, BhashaActivity.class), 0);
        // A null title gives no notification at all, even with a body and an intent.
        assertNull(SettUtil.createNotification(activity, null, null, "body", open));

        for (String title : new String[]{"Breaking news", SINHALA}) {
            // An English and a Sinhala title take the same path and both end up as plain title
            // text.
            Notification notification = SettUtil.createNotification(activity, null, title, "body", open);
            assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(open, notification.contentIntent);
            // SETT leaves Sinhala as it is from API 21, so no drawn title in custom views is needed
            assertNull(notification.contentView);
        }
    }

    @Test
    public void textBitmapsFitTheScreenWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // 18sp in pixels, found as 18 times scaledDensity.
        float sp18 = 18 * activity.getResources().getDisplayMetrics().scaledDensity;

        Bitmap title = SettUtil.drawText(activity, SINHALA);
        // The width is the screen width capped at 1024, minus 74: a 480-pixel screen gives 406.
        // The height is 1.5 times 18sp, rounded.
        assertEquals(Math.min(screen, 1024) - 74, title.getWidth());
        assertEquals(Math.round(1.5 * sp18), title.getHeight());

        // notification lines: the screen's width; a title or message line (aligned) is 32dp high
        Bitmap line = AppHandler.drawText(activity, SINHALA, 20, true, AppHandler.ALIGNMENT_BOTTOM);
        assertEquals(screen, line.getWidth());
        // 32dp in pixels, with a tolerance of 1 because the bitmap height is a whole number and
        // the density may not be.
        assertEquals(32 * activity.getResources().getDisplayMetrics().density, line.getHeight(), 1);
    }
}
