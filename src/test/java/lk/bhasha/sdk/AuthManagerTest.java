/*
 * Drives AuthManager with a listener registered under the key "test" that counts onAuthSuccess and
 * onAuthFailed calls. A server check stores its outcome in the "my_preference" SharedPreferences
 * as an auth key, a code and the instance token. A stored refusal makes later checkAuth,
 * checkUpdates and init calls report failure and show the same block alert. Without a network
 * nothing is asked, stored or shown.
 */
package lk.bhasha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import lk.bhasha.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** AuthManager against the stand-in licence server, which refuses every app instance (403). */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /**
     * The full message the block alert must carry; it is compared whole.
     */
    private static final String BLOCKED = "You are using an unauthorized version of this app. Please uninstall this"
            + " version & get the official version from Google Play Store.";

    private final AuthManager auth = new AuthManager();
    /**
     * One-element arrays, because the anonymous listener cannot assign the test's local variables;
     * each callback adds one.
     */
    private final int[] failed = new int[1];
    private final int[] succeeded = new int[1];

    private void listen() {
        auth.setAuthListener("test", new AuthManager.OnAuthListener() {
            @Override
            public void onAuthSuccess() {
                succeeded[0]++;
            }

            @Override
            public void onAuthFailed() {
                failed[0]++;
            }
        });
    }

    @After
    public void removeListener() {
        // the listeners are static: one left behind would hear the next test's calls
        auth.removeAuthListener("test");
    }

    private static void assertBlockAlert() {
        // Reads the newest dialog and checks its title, its whole message and the positive
        // button's text.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Unauthorized Version", shadowOf(alert).getTitle().toString());
        assertEquals(BLOCKED, shadowOf(alert).getMessage().toString());
        assertEquals("EXIT", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void refusedInstanceIsBlocked() {
        Wait.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("my_preference", 0);
        listen();

        auth.init(activity, "iid-token-1");

        // init checks in the background, so the test waits for the first failure callback; by then
        // the refusal is stored as "Unauthorized", code 403 and the token passed in.
        Wait.until(() -> failed[0] == 1);
        assertEquals("Unauthorized", prefs.getString("pref_auth_key", ""));
        assertEquals(403, prefs.getInt("pref_auth_code", 0));
        assertEquals("iid-token-1", prefs.getString("pref_instant_token", ""));
        assertEquals(0, succeeded[0]);
        assertBlockAlert();

        // Resetting clears the latest dialog, so the check below sees an alert shown by checkAuth
        // itself.
        ShadowAlertDialog.reset();
        assertFalse(auth.checkAuth(activity));
        // checkAuth returns false at once and calls onAuthFailed again, which is why no wait is
        // needed here.
        assertTrue(failed[0] > 1);
        assertBlockAlert();
    }

    @Test
    public void blockedInstanceShowsTheBlockAlertAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences are preset as a refused instance leaves them, without Wait.server(), so
        // the failures below come from the stored state.
        activity.getSharedPreferences("my_preference", 0).edit()
                .putString("pref_instant_token", "iid-token-2")
                .putString("pref_auth_key", "Unauthorized").putInt("pref_auth_code", 403).apply();
        listen();

        // an update check and a new start (init with the saved token) both show the block alert
        auth.checkUpdates(activity);
        // checkUpdates reports the failure synchronously, so no wait comes before this check.
        assertTrue(failed[0] > 0);
        assertBlockAlert();
        ShadowAlertDialog.reset();
        // The count is taken first so the wait sees a new failure from init, not the one from
        // checkUpdates.
        int before = failed[0];
        auth.init(activity);
        Wait.until(() -> failed[0] > before);
        assertBlockAlert();
    }

    @Test
    public void withoutNetworkNothingIsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // clearAllNetworks leaves the activity with no network at all.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        listen();

        auth.init(activity, "iid-token-3");
        assertFalse(auth.checkAuth(activity));

        Wait.until(() -> true);
        assertEquals(0, failed[0]);
        // Nothing was stored, so the key reads as the empty default, and no alert was shown.
        assertEquals("", activity.getSharedPreferences("my_preference", 0).getString("pref_auth_key", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
