/*
 * Robolectric tests that turn push data, as a string map or a Gson-parsed NotificationData, into
 * notifications posted through the shadowed NotificationManager, then read back their texts,
 * style, channel, intents and actions. Each build only schedules the post, so every test idles the
 * main looper for a second before it reads anything. The same app context, manager and shadow are
 * shared by all helpers within a test. The Connections rule and the stub news server let the tests
 * see the HTTP calls that acknowledgements and image downloads make.
 */
package lk.bhasha.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lk.bhasha.Connections;
import lk.bhasha.Wait;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.NotificationData;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** NotificationBuilder and BhashaNotificationManager: push data into posted notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    /**
     * The application context the builder gets, so notifications and channels land on this app's
     * shadowed manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * The shadow lets tests look up a posted notification by its push id and count all posted
     * notifications.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);
    @Rule
    public final Connections connections = new Connections();

    /** A caller's support chat screen: notifications that open it get a reply action. */
    public static class ChatActivity extends SupportActivity {
    }

    /**
     * One second of main-looper time is enough for the builder's delayed post to run. Tests call
     * this after build and before any lookup.
     */
    private static void showAfterTheDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Extras hold CharSequences that may carry spans, so they are turned into Strings before
     * assertEquals. A missing key gives null, not an exception.
     */
    private static String extra(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void pushDataBecomesANotificationThatOpensTheGivenActivity() {
        new NotificationBuilder(app, Map.of("title", "පුවත්", "body", "අද", "push_id", "21",
                "activity", BhashaActivity.class.getName(), "parameters", "{\"post\":\"3\"}")).build();
        // Nothing is posted at build time. Only after the delay does notification 21 exist.
        assertEquals(0, notifications.size());
        showAfterTheDelay();

        // The "push_id" string "21" becomes the notification id 21.
        Notification notification = notifications.getNotification(21);
        assertEquals("පුවත්", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("අද", extra(notification, Notification.EXTRA_TEXT));
        // With neither a description nor a cover, no style template is set.
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // without a channel of the caller's, the app's own channel, named after the app
        assertEquals("lk.bhasha.lakbima.si", notification.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel("lk.bhasha.lakbima.si");
        assertEquals("ලක්බිම", channel.getName().toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BhashaActivity.class.getName(), open.getComponent().getClassName());
        // The push id travels with the click intent as an int extra. The "parameters" JSON is
        // unpacked into separate string extras, such as post=3.
        assertEquals(21, open.getIntExtra("notification_push_id", 0));
        assertEquals("3", open.getStringExtra("post"));

        // a click on it is acknowledged to the vendor's server, over TLS
        NewsServer server = Wait.server();
        // This is the call a click handler would make. It goes to the stub server, so the test
        // waits for one acknowledgement before checking the URL.
        new BhashaNotificationManager().sendClickAcknowledgementToServer(app, 21);
        Wait.until(() -> server.acknowledgements().size() == 1);
        // Only the path and scheme matter here: the request must use https and the stats endpoint.
        assertEquals(List.of("https://sdk-host.example/api/core/2.1/stats/PushNotification"),
                connections.to("/stats/"));
    }

    @Test
    public void belowAndroid6SinhalaShowsInTheCallersView() {
        RemoteViews collapsed = new RemoteViews(app.getPackageName(), R.layout.custom_notification_collapsed_icon);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 (Android 5.1) so the builder takes its pre-Android-6 branch. The
        // finally block restores it, or every later test in this JVM would see 22.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            new NotificationBuilder(app, Map.of("title", "පුවත්", "push_id", "61")).setCollapsedView(collapsed).build();
            showAfterTheDelay();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On that branch the caller's collapsed RemoteViews layout becomes the notification's
        // contentView.
        assertEquals(R.layout.custom_notification_collapsed_icon, notifications.getNotification(61).contentView.getLayoutId());
    }

    @Test
    public void aDescriptionIsBigTextAndACoverABigPicture() {
        // The stub server serves the cover and thumb images that the second notification
        // downloads.
        Wait.server();
        // This registers the caller's own channel, so setChannelId("news") overrides the app's
        // default channel.
        NotificationBuilder.addChannel(app, "news", "පුවත්", "Latest news");
        Gson gson = new Gson();
        // Gson parses push_id from a JSON number here, whereas the map-based tests pass it as a
        // string.
        new NotificationBuilder(app, gson.fromJson("{\"title\":\"පුවත\",\"body\":\"කෙටියෙන්\",\"desc\":\"විස්තරය\","
                + "\"push_id\":31,\"url\":\"https://news.example/post/3\"}", NotificationData.class)).setChannelId("news").build();
        new NotificationBuilder(app, gson.fromJson("{\"title\":\"ඡායාරූප\",\"body\":\"අද\",\"push_id\":32,"
                + "\"cover\":\"https://news.example/files/image.png\",\"thumb\":\"https://news.example/files/thumb.png\"}",
                NotificationData.class)).setChannelId("news").build();
        showAfterTheDelay();
        // The posts are waited for beyond the delay, since the picture notification depends on
        // images fetched from the stub server.
        Wait.until(() -> notifications.size() == 2);

        Notification bigText = notifications.getNotification(31);
        assertEquals("news", bigText.getChannelId());
        // A "desc" selects BigTextStyle: the description becomes the expanded text and the title
        // the expanded title.
        assertEquals(Notification.BigTextStyle.class.getName(), bigText.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("විස්තරය", extra(bigText, Notification.EXTRA_BIG_TEXT));
        assertEquals("පුවත", extra(bigText, Notification.EXTRA_TITLE_BIG));
        // A "url" makes the content intent an ACTION_VIEW of that link rather than an activity
        // launch.
        Intent link = shadowOf(bigText.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/post/3", link.getDataString());

        Notification picture = notifications.getNotification(32);
        // A "cover" selects BigPictureStyle with the cover as picture and the thumb as large icon.
        // The body moves to the summary text.
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(picture.getLargeIcon());
        assertEquals("ඡායාරූප", extra(picture, Notification.EXTRA_TITLE_BIG));
        assertEquals("අද", extra(picture, Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void noTitleNoNotificationAndAnOverrideClearsTheOthers() {
        // Data with no title (41) and data with an empty title (42) post nothing, so only 43 is
        // active afterwards.
        new NotificationBuilder(app, Map.of("body", "නැත", "push_id", "41")).build();
        new NotificationBuilder(app, Map.of("title", "", "push_id", "42")).build();
        new NotificationBuilder(app, Map.of("title", "පළමු", "push_id", "43")).build();
        showAfterTheDelay();
        assertEquals(List.of(43), ids());

        // "override" set to "true" clears the notifications already shown before posting its own,
        // leaving only 44.
        new NotificationBuilder(app, Map.of("title", "දෙවන", "push_id", "44", "override", "true")).build();
        showAfterTheDelay();
        assertEquals(List.of(44), ids());
    }

    /**
     * This returns the ids of the currently active notifications, as the framework reports them.
     */
    private List<Integer> ids() {
        return Arrays.stream(manager.getActiveNotifications()).map(StatusBarNotification::getId).toList();
    }

    @Test
    public void aSupportReplyIsKeptInTheChatAndCanBeAnswered() {
        // static: an open chat screen of an earlier test would take the reply instead of the history
        SupportActivity.chatHandler = null;
        new NotificationBuilder(app, Map.of("title", "සහාය", "body", "පිළිතුර", "push_id", "51",
                "activity", ChatActivity.class.getName(), "parameters", "{\"reply\":\"විසඳුණා\"}")).build();
        showAfterTheDelay();

        // The "reply" parameter is stored as one chat message from the support user.
        List<SupportChat> chat = AppHandler.readChatHistory(app);
        assertEquals(1, chat.size());
        assertEquals("විසඳුණා", chat.get(0).getMessage());
        assertEquals(SupportActivity.SUPPORT_USER, chat.get(0).getUser());

        // The first action is the reply action, with a remote input whose result key is
        // "reply_message".
        Notification.Action reply = notifications.getNotification(51).actions[0];
        assertEquals("REPLY", reply.title.toString());
        assertEquals("reply_message", reply.getRemoteInputs()[0].getResultKey());
        // The answer goes out as a broadcast to NotificationBroadcastReceiver, carrying push id 51
        // so the receiver knows which notification was answered.
        Intent answer = shadowOf(reply.actionIntent).getSavedIntent();
        assertTrue(shadowOf(reply.actionIntent).isBroadcast());
        assertEquals(NotificationBroadcastReceiver.class.getName(), answer.getComponent().getClassName());
        assertEquals(51, answer.getIntExtra("notification_push_id", 0));
    }
}
