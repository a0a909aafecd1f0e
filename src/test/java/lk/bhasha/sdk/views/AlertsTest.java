/*
 * Robolectric tests for the SDK's alert views. They cover the promotion and update dialogs that
 * WelcomeNotification builds from AuthenticationData, and the BhashaAlertDialog builder. Dialogs
 * are found through ShadowAlertDialog and driven by clicking their views directly. The started
 * intents, saved "never show" state and listener calls are then read back. A single activity per
 * test hosts every dialog and records the activities its buttons start.
 */
package lk.bhasha.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.util.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** WelcomeNotification (promotion and update alerts), BhashaAlertDialog. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * This builds a promotion with fixed texts, colour and images. Only the id, link and target
     * activity vary, since those drive which dialog shows and what its button opens.
     */
    private static AuthenticationData.NotificationData promotion(int id, String url, String activity) {
        AuthenticationData.NotificationData promotion = new AuthenticationData().new NotificationData();
        promotion.setId(id);
        promotion.setTitle("නව සේවාව");
        promotion.setDescription("දිනපතා පුවත්");
        promotion.setButton("බලන්න");
        promotion.setButtonColor("#C62828");
        promotion.setIcon("https://news.example/files/thumb.png");
        promotion.setCover("https://news.example/files/image.png");
        promotion.setURL(url);
        promotion.setShowActivity(activity);
        return promotion;
    }

    @Test
    public void promotionOpensItsLinkAndNeverShowKeepsItAway() {
        new WelcomeNotification().createCustomPromotionAlert(activity, promotion(7, "https://news.example/post/3", null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(alert).getView();
        assertEquals("නව සේවාව", text(view, R.id.txtTitle));
        assertEquals("දිනපතා පුවත්", text(view, R.id.txtMessage));
        assertEquals("බලන්න", text(view, R.id.btnActionButton));
        // Promotions offer the "never show" box. The update alert below hides it.
        assertEquals(View.VISIBLE, view.findViewById(R.id.wrapper_nevershow).getVisibility());

        view.findViewById(R.id.btnActionButton).performClick();
        assertEquals("https://news.example/post/3", shadowOf(activity).getNextStartedActivity().getDataString());
        // With a link set, the button opens the link in a view intent and closes the dialog.
        assertFalse(alert.isShowing());

        // "never show" ticked: never shown again
        new WelcomeNotification().createCustomPromotionAlert(activity, promotion(7, "https://news.example/post/3", null));
        // Ticking the box is stored against promotion id 7. The reset then clears the shadow's
        // latest dialog, so the null check that follows can only see a dialog shown afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.chk_nevershow).performClick();
        ShadowAlertDialog.reset();
        new WelcomeNotification().createCustomPromotionAlert(activity, promotion(7, "https://news.example/post/3", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // another promotion still shows; without a link its button opens the given activity with its parameters
        new WelcomeNotification().createCustomPromotionAlert(activity,
                promotion(8, "", BhashaActivity.class.getName() + ";post=3&from=promo&ref=&flag"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.btnActionButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BhashaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("post"));
        assertEquals("promo", opened.getStringExtra("from"));
        assertEquals("", opened.getStringExtra("ref"));
        assertEquals("", opened.getStringExtra("flag"));
    }

    @Test
    public void updateAlertLeadsToTheStoreAndCannotBeHidden() {
        // The false argument makes this an update alert, so its texts come from the update string
        // resources and "never show" is hidden.
        new WelcomeNotification().createCustomPromotionAlert(activity, AppHandler.getUpdateAlertDataObject(activity), false);
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(activity.getString(R.string.update_title), text(view, R.id.txtTitle));
        assertEquals(activity.getString(R.string.update_message), text(view, R.id.txtMessage));
        assertEquals(activity.getString(R.string.update_button), text(view, R.id.btnActionButton));
        assertEquals(View.GONE, view.findViewById(R.id.wrapper_nevershow).getVisibility());
        assertNotNull(((ImageView) view.findViewById(R.id.img_appIcon)).getDrawable());

        view.findViewById(R.id.btnActionButton).performClick();
        // The button opens the app's store page, built from its package name.
        assertEquals("https://play.google.com/store/apps/details?id=lk.bhasha.lakbima.si&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bhashaAlertDialogShowsItsTextsAndCallsItsButtons() {
        List<String> calls = new ArrayList<>();
        // A one-slot array lets the lambdas refer to the dialog before create() has returned it,
        // so each listener can check it receives this same dialog.
        Dialog[] dialog = new Dialog[1];
        dialog[0] = new BhashaAlertDialog.Builder(activity)
                .setTitle("මකන්නද?")
                .setMessage("පුවත මැකේ.")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("ඔව්", d -> calls.add("yes " + (d == dialog[0])))
                .setNegativeButton("නැත", d -> calls.add("no " + (d == dialog[0])))
                .setNeutralButton("පසුව", d -> calls.add("later " + (d == dialog[0])))
                .setOnCancelListener(d -> calls.add("cancel " + (d == dialog[0])))
                .create();
        dialog[0].show();
        View shown = dialog[0].getWindow().getDecorView();
        assertEquals("මකන්නද?", text(shown, R.id.txt_title));
        assertEquals("පුවත මැකේ.", text(shown, R.id.txt_message));
        assertEquals("ඔව්", text(shown, R.id.txt_yes));
        assertEquals("නැත", text(shown, R.id.txt_no));
        assertEquals("පසුව", text(shown, R.id.txt_cancel));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_alert_icon).getVisibility());

        dialog[0].findViewById(R.id.txt_yes).performClick();
        dialog[0].findViewById(R.id.txt_no).performClick();
        // txt_cancel is the neutral button, so it reports "later". The real cancel comes from
        // cancel().
        dialog[0].findViewById(R.id.txt_cancel).performClick();
        dialog[0].cancel();
        // Dialog.cancel delivers its listener through a message on the main looper, so the looper
        // is idled before the calls are compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("yes true", "no true", "later true", "cancel true"), calls);

        // what is not given is not shown
        Dialog plain = new BhashaAlertDialog.Builder(activity).setTitle("දැනුම්දීම").setPositiveButton("හරි", Dialog::dismiss).create();
        // Views for a message, negative or neutral button, or icon that was never set are GONE.
        for (int id : new int[]{R.id.txt_message, R.id.txt_no, R.id.txt_cancel, R.id.img_alert_icon}) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }

        // back cancels it unless the builder is told otherwise
        plain.show();
        plain.onBackPressed();
        assertFalse(plain.isShowing());
        // a button given no listener just closes the dialog
        Dialog ok = new BhashaAlertDialog.Builder(activity).setTitle("දැනුම්දීම").setPositiveButton("හරි", null).create();
        ok.show();
        ok.findViewById(R.id.txt_yes).performClick();
        assertFalse(ok.isShowing());
        Dialog kept = new BhashaAlertDialog.Builder(activity).setTitle("යාවත්කාලීන කිරීම").setCancelable(false).create();
        kept.show();
        // With setCancelable(false), back leaves it showing.
        kept.onBackPressed();
        assertTrue(kept.isShowing());
    }
}
