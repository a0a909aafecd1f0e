/*
 * Drives the support chat screen under Robolectric and checks what it shows and what reaches the
 * stub server's support endpoint. rows reads the recycler's child views into "user: message
 * (time)" strings, send types into the message box and taps send, and idleFor advances the main
 * looper clock so delayed posts run. The Connections rule records the addresses requests went to,
 * and sentToSupport filters them by path. Chat state outlives an activity: messages are kept and
 * shown again by a later SupportActivity, and replies sent through AppHandler's notification
 * action reach an open chat.
 */
package lk.bhasha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.Connections;
import lk.bhasha.Wait;
import lk.bhasha.sdk.configs.AppConfig;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SupportActivity: the support chat, and replies from a notification (NotificationBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    /**
     * The full address the chat's messages and every notification reply are expected to go to.
     */
    private static final String SUPPORT = "https://support.example/api/core/2.1/support/PostMsg";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A JUnit rule, so the runner sets up its recording around each test.
     */
    @Rule
    public final Connections connections = new Connections();

    /** The support messages sent, by the address each went to. */
    private List<String> sentToSupport() {
        // Keeps only the recorded addresses for the PostMsg path, in the order the requests were
        // made.
        return connections.to("/PostMsg");
    }

    @Before
    public void welcomeSound() {
        // the host's part: Robolectric plays only sounds it has media info for
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                        Uri.parse("android.resource://lk.bhasha.lakbima.si/" + R.raw.sound_notification_active)),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        // static: a chat screen of an earlier test would still take the replies
        SupportActivity.chatHandler = null;
    }

    /** The chat as shown: "user: message (time)" per row. */
    private static List<String> rows(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.recycler_messages);
        List<String> rows = new ArrayList<>();
        // Only rows present as child views are read, in their on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i).findViewById(R.id.txt_user)) + ": "
                    + text(list.getChildAt(i).findViewById(R.id.txt_message))
                    + " (" + text(list.getChildAt(i).findViewById(R.id.txt_time)) + ")");
        }
        return rows;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Advances the paused main looper by the given time and runs the tasks that fall due, so
     * delayed messages appear without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The message box (its rendering TextViewPlus, laid over it, has the same id). */
    private static EditText messageBox(Activity activity) {
        // Starts at the parent because the id matches more than one view; the loop then returns
        // the first child that is an EditText and relies on one being there.
        ViewGroup box = (ViewGroup) activity.findViewById(R.id.edt_support_message).getParent();
        for (int i = 0; ; i++) {
            if (box.getChildAt(i) instanceof EditText) {
                return (EditText) box.getChildAt(i);
            }
        }
    }

    private static void send(Activity activity, String message) {
        messageBox(activity).setText(message);
        activity.findViewById(R.id.img_send).performClick();
    }

    @Test
    public void chatWelcomesSendsToSupportAndAsksToWait() {
        NewsServer server = Wait.server();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The welcome row is added after a delay, so the clock is moved one second before reading.
        idleFor(1);
        String welcome = activity.getString(R.string.welcome_support_message, "ලක්බිම");
        // A message just added is labelled with the "(දැන්)" time text.
        assertEquals(List.of("Support Team: " + welcome + " (දැන්)"), rows(activity));

        send(activity, "පුවත් නැත");
        // The empty message sends nothing: the server count stays at one through the later check.
        send(activity, "");
        Wait.until(() -> server.supportMessages().size() == 1);
        assertTrue(server.supportMessages().get(0).contains("\"FEEDBACK\":\"" + Uri.encode("පුවත් නැත") + "\""));
        // The box is cleared once a message is sent.
        assertEquals("", messageBox(activity).getText().toString());

        // The wait message shows only after five more seconds, below the user's own row, and it is
        // not sent to the server.
        idleFor(5);
        assertEquals(List.of("Support Team: " + welcome + " (දැන්)", "You: පුවත් නැත (දැන්)",
                "Support Team: " + activity.getString(R.string.wait_support_message) + " (දැන්)"), rows(activity));
        assertEquals(1, server.supportMessages().size());

        // a caller that sends to the SDK's support address also goes over TLS
        AppHandler.sendNewMessage(activity, AppConfig.URL_SUPPORT_SEND, "ස්තූතියි", 0);
        Wait.until(() -> server.supportMessages().size() == 2);
        // The chat's own message went to SUPPORT, while the direct call went to the address in
        // AppConfig.URL_SUPPORT_SEND.
        assertEquals(List.of(SUPPORT, "https://sdkhost.example/api/core/2.1/support/PostMsg"), sentToSupport());
    }

    @Test
    public void historyIsShownWithoutAWelcome() {
        // 2 × 3,600,000 + 60,000 ms back puts the stamps at two hours and one minute ago, which
        // the rows show with the two-hour label.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000 - 60000;
        // Each pair is the type number and the text; as the assertion shows, 1 is shown as "You"
        // and 0 as "Support Team".
        for (String[] chat : new String[][]{{"1", "දෝෂයක්"}, {"0", "යාවත්කාලීන කරන්න"}}) {
            lk.bhasha.sdk.model.SupportChat item = AppHandler.createChatObject(app, chat[1], Integer.parseInt(chat[0]));
            item.setTimeStamp(twoHoursAgo);
            AppHandler.saveChat(app, item);
        }
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        idleFor(2);
        // With saved history the chat shows only the stored rows, in the order they were saved,
        // and no welcome.
        assertEquals(List.of("You: දෝෂයක් (පැය 2කට පෙර)",
                "Support Team: යාවත්කාලීන කරන්න (පැය 2කට පෙර)"), rows(activity));
    }

    /**
     * Packs the text into the intent as a RemoteInput result under "reply_message", the form an
     * inline notification reply arrives in.
     */
    private static Intent reply(String message) {
        Intent reply = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("reply_message", message);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply_message").build()}, reply, results);
        return reply;
    }

    @Test
    public void replyFromANotificationIsSentAndKept() throws Exception {
        NewsServer server = Wait.server();
        // Sending the PendingIntent with this fill-in intent delivers the reply as the system
        // would after the user types into the notification.
        AppHandler.createActionPendingIntent(app, 9).send(app, 0, reply("ස්තූතියි"));
        // a reply action without text sends nothing
        AppHandler.createActionPendingIntent(app, 10).send(app, 0, new Intent());

        Wait.until(() -> server.supportMessages().size() == 1);
        assertTrue(server.supportMessages().get(0).contains("\"FEEDBACK\":\"" + Uri.encode("ස්තූතියි") + "\""));
        // No chat was open when the reply came, yet a chat opened now lists it as the user's row,
        // so the reply was stored.
        ActivityController<SupportActivity> chat = Robolectric.buildActivity(SupportActivity.class).setup();
        assertEquals(List.of("You: ස්තූතියි (දැන්)"), rows(chat.get()));
        // Still one request: the textless reply sent nothing.
        assertEquals(1, server.supportMessages().size());

        // with the chat open a reply shows there as the user's; once it is closed, replies are still sent and kept
        AppHandler.createActionPendingIntent(app, 11).send(app, 0, reply("බලමු"));
        Wait.until(() -> server.supportMessages().size() == 2);
        assertTrue(server.supportMessages().get(1).contains("\"FEEDBACK\":\"" + Uri.encode("බලමු") + "\""));
        assertEquals(List.of("You: ස්තූතියි (දැන්)", "You: බලමු (දැන්)"), rows(chat.get()));
        // Takes the chat through pause, stop and destroy, so the next reply arrives with no chat
        // open.
        chat.pause().stop().destroy();
        AppHandler.createActionPendingIntent(app, 12).send(app, 0, reply("හරි"));
        Wait.until(() -> server.supportMessages().size() == 3);
        // A fresh chat shows all three replies, including the one that came while no chat existed.
        assertEquals(List.of("You: ස්තූතියි (දැන්)", "You: බලමු (දැන්)", "You: හරි (දැන්)"),
                rows(Robolectric.buildActivity(SupportActivity.class).setup().get()));
        assertEquals(3, server.supportMessages().size());
        // Every reply went to the same support address.
        assertEquals(List.of(SUPPORT, SUPPORT, SUPPORT), sentToSupport());
    }
}
