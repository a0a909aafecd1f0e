/*
 * Checks UpdateAPK against an activity built for each test, with Wait.server() called first. The
 * first test confirms the prompt and expects the file on disk and an install intent. The second
 * covers a link the server has no file for, a declined prompt and no network, none of which starts
 * an install.
 */
package lk.bhasha.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import lk.bhasha.Wait;
import lk.bhasha.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** UpdateAPK: asks, downloads the APK from the server into the app's own Downloads folder and starts its install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAPKTest {

    private static final String APK = "https://news.example/files/app.apk";

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity and expected
     * file path.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The app-specific Downloads folder, where the download is expected under this fixed name.
     */
    private final File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ලක්බිම.apk");

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmedUpdateIsDownloadedAndInstalled() throws Exception {
        Wait.server();
        // Arguments are the link, the dialog title, its message and the label for the confirm
        // button.
        new UpdateAPK(activity, APK, "නව අනුවාදයක්", "ස්ථාපනය?", "Update").update();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("නව අනුවාදයක්", text(ask, R.id.txt_title));
        assertEquals("ස්ථාපනය?", text(ask, R.id.txt_message));
        assertEquals("Update", text(ask, R.id.txt_yes));
        // The decline label is not passed in; the dialog shows "No" itself.
        assertEquals("No", text(ask, R.id.txt_no));
        ask.findViewById(R.id.txt_yes).performClick();
        assertFalse(ask.isShowing());

        // The download runs after the click returns; peeking leaves the intent in the queue for
        // the next line to take.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The saved file must match, byte for byte, the stub server's copy that the link serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // not in the shared Downloads folder, where other apps can replace it before the install
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getName()).exists());
    }

    @Test
    public void declinedFailedOrOfflineNothingIsInstalled() {
        Wait.server();
        new UpdateAPK(activity, "https://news.example/files/none.apk", "නව අනුවාදයක්", "ස්ථාපනය?", "Update").update();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        // After confirming, the latest dialog is the download progress, which closes once the
        // failed download ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty confirm label falls back to "OK".
        new UpdateAPK(activity, APK, "නව අනුවාදයක්", "ස්ථාපනය?", "").update();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("OK", text(ask, R.id.txt_yes));
        ask.findViewById(R.id.txt_no).performClick();
        assertFalse(ask.isShowing());

        // Clears the recorded dialogs, so a null latest dialog below means none was shown.
        ShadowDialog.reset();
        // No active network: update() then shows no prompt at all.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new UpdateAPK(activity, APK, "නව අනුවාදයක්", "ස්ථාපනය?", "Update").update();
        assertNull(ShadowDialog.getLatestDialog());

        Wait.until(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // None of the three cases left a file at the install path.
        assertFalse(apk.exists());
    }
}
