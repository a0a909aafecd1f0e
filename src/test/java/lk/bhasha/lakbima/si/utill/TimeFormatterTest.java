/*
 * Plain JUnit checks of TimeFormatter. millisToLong turns an age in milliseconds into Sinhala text
 * in its largest whole unit. convertStringToDate reads the server's minute-precision text, and
 * converdatetoServer turns Date.toString text into the server's form.
 */
package lk.bhasha.lakbima.si.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class TimeFormatterTest {

    /**
     * Units in milliseconds; each pair of unit minus one and unit checks where the wording
     * switches.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void anAgeIsToldInItsLargestWholeUnitInSinhala() {
        assertEquals("now", TimeFormatter.millisToLong(0));
        assertEquals("now", TimeFormatter.millisToLong(999));
        assertEquals("තත්පර 1කට පෙර", TimeFormatter.millisToLong(SECOND));
        assertEquals("තත්පර 59කට පෙර", TimeFormatter.millisToLong(MINUTE - 1));
        assertEquals("මිනිත්තු 1කට පෙර", TimeFormatter.millisToLong(MINUTE));
        assertEquals("මිනිත්තු 59කට පෙර", TimeFormatter.millisToLong(HOUR - 1));
        assertEquals("පැය 1කට පෙර", TimeFormatter.millisToLong(HOUR));
        assertEquals("පැය 23කට පෙර", TimeFormatter.millisToLong(DAY - 1));
        assertEquals("දින 1කට පෙර", TimeFormatter.millisToLong(DAY));
        // 12 days plus 5 hours reads as 12 days: the remainder below the largest unit is dropped.
        assertEquals("දින 12කට පෙර", TimeFormatter.millisToLong(12 * DAY + 5 * HOUR));
    }

    @Test
    public void aServerTimeIsReadAsALocalDateAndAnyOtherTextAsNone() throws Exception {
        // The expected value has seconds at zero, so the minute-only input must give the same
        // instant in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 09:30:00"),
                TimeFormatter.convertStringToDate("2026-12-10 09:30"));
        assertNull(TimeFormatter.convertStringToDate("10/12/2026 09:30"));
        assertNull(TimeFormatter.convertStringToDate(""));
        // a date's own text (English) into the server's form, on a Sinhala device too; other text gives none
        Locale locale = Locale.getDefault();
        // Under a Sinhala default locale the result must still be the digit form asserted below;
        // the finally block restores the locale for later tests in the same JVM.
        Locale.setDefault(new Locale("si", "LK"));
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 09:30:00");
            assertEquals("2026-12-10 09:30:00", TimeFormatter.converdatetoServer(date.toString()));
            assertNull(TimeFormatter.converdatetoServer("10/12/2026 09:30"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
