/*
 * Shows AlertMessages' two Sinhala alerts on a plain Activity and reads them back through
 * ShadowAlertDialog, checking the text in tvAlert and that the positive button closes the first
 * one.
 */
package lk.bhasha.lakbima.si.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import lk.bhasha.lakbima.si.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertMessagesTest {

    @Test
    public void theNoDataAndNoInternetAlertsSayItInSinhalaAndCloseOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertMessages.showNoDataSI(activity);
        // getLatestAlertDialog returns the dialog shown most recently, so it is read right after
        // each show call.
        AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noData.isShowing());
        assertEquals("දත්ත ලබාගැනීමේ අපහසුතාවයක් පවතී. කරුණාකර මඳ වේලාවකට පසු නැවත උත්සාහ කරන්න.",
                ((TextView) noData.findViewById(R.id.tvAlert)).getText().toString());
        noData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noData.isShowing());

        AlertMessages.showNoInternetSI(activity);
        // The second alert is read the same way; only its text and visibility are checked, not its
        // button.
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noInternet.isShowing());
        assertEquals("අන්තර්ජාලයට සම්බන්ධ විය නොහැක. ඔබේ අන්තර්ජාල සම්බන්ධතාවය පරීක්ෂා කර නැවත උත්සාහ කරන්න.",
                ((TextView) noInternet.findViewById(R.id.tvAlert)).getText().toString());
    }
}
