/*
 * Turns elapsed milliseconds into relative-time text and converts date strings between layouts.
 * millisToLong gives only the largest whole unit using labels from DashboardActivity's static
 * getters, while millisToLongDHMS spells out every nonzero unit in English; both return "now"
 * below one second. The two parsers use SimpleDateFormat and return null when the input does not
 * parse.
 */
package lk.bhasha.lakbima.si.utill;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lk.bhasha.lakbima.si.activities.DashboardActivity;

public class TimeFormatter {

    /**
     * Unit lengths in milliseconds, derived with TimeUnit: 1,000, 60,000, 3,600,000 and
     * 86,400,000.
     */
    public static final long ONE_SECOND = TimeUnit.SECONDS.toMillis(1);
    public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);
    public static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);

    public static final long SECONDS = 60;
    public static final long MINUTES = 60;
    public static final long HOURS = 24;

    private TimeFormatter() {
    }

    public static String millisToLong(long millis) {
        String text = "";
        StringBuffer res = new StringBuffer();
        long temp = 0;
        // Returns at the first unit whose whole count is positive. For 5,400,000 ms that gives 0
        // days and then 1 hour, so the text is the hour label, " 1" and the before label, and the
        // remaining 30 minutes are dropped. Negative input and anything under 1,000 ms give "now".
        if (millis >= ONE_SECOND) {
            temp = millis / ONE_DAY;
            if (temp > 0) {
                millis -= temp * ONE_DAY;
                res.append(DashboardActivity.getDateInSinhala()).append(temp < 1 ? DashboardActivity.getToInSinhala() : " " + Long.toString(temp) + DashboardActivity.getBeforeInSinhala());
                text = res.toString();
                return text;
            }

            temp = millis / ONE_HOUR;
            if (temp > 0) {
                millis -= temp * ONE_HOUR;
                res.append(DashboardActivity.getHourInSinhala()).append(temp < 1 ? DashboardActivity.getToInSinhala() : " " + Long.toString(temp) + DashboardActivity.getBeforeInSinhala());
                text = res.toString();
                return text;
            }


            temp = millis / ONE_MINUTE;
            if (temp > 0) {
                millis -= temp * ONE_MINUTE;
                res.append(DashboardActivity.getMinuteInSinhala()).append(temp < 1 ? DashboardActivity.getToInSinhala() : " " + Long.toString(temp) + DashboardActivity.getBeforeInSinhala());
                text = res.toString();
                return text;
            }

            temp = millis / ONE_SECOND;
            if (temp > 0) {

                res.append(DashboardActivity.getSecondInSinhala()).append(temp < 1 ? DashboardActivity.getToInSinhala() : " " + Long.toString(temp) + DashboardActivity.getBeforeInSinhala());
            }
            text = res.toString();
        } else {
            text = "now";
        }
        return text;
    }

    public static String millisToLongDHMS(long duration) {
        String text = "";
        StringBuffer res = new StringBuffer();
        long temp = 0;
        // Each unit is subtracted before the next is counted, so 3,725,000 ms becomes "1 hour, 2
        // minutes and 5 seconds ago". A comma follows days or hours only if at least a minute
        // remains, and "and" appears only when seconds follow earlier text, so one day and 30
        // seconds reads "1 day and 30 seconds ago".
        if (duration >= ONE_SECOND) {
            temp = duration / ONE_DAY;
            if (temp > 0) {
                duration -= temp * ONE_DAY;
                res.append(temp).append(" day").append(temp > 1 ? "s" : "")
                        .append(duration >= ONE_MINUTE ? ", " : "");
            }

            temp = duration / ONE_HOUR;
            if (temp > 0) {
                duration -= temp * ONE_HOUR;
                res.append(temp).append(" hour").append(temp > 1 ? "s" : "")
                        .append(duration >= ONE_MINUTE ? ", " : "");
            }

            temp = duration / ONE_MINUTE;
            if (temp > 0) {
                duration -= temp * ONE_MINUTE;
                res.append(temp).append(" minute").append(temp > 1 ? "s" : "");
            }

            if (!res.toString().equals("") && duration >= ONE_SECOND) {
                res.append(" and ");
            }

            temp = duration / ONE_SECOND;
            if (temp > 0) {
                res.append(temp).append(" second").append(temp > 1 ? "s" : "");
            }
            res.append(" ago");
            text = res.toString();
        } else {
            text = "now";
        }
        return text;
    }


    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone; text that does not parse gives null
     * after a stack trace is printed.
     */
    public static Date convertStringToDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Date expiry = null;
        try {
            expiry = formatter.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiry;
    }

    /**
     * Reads the layout that Date.toString produces, in English, and rewrites it as "yyyy-MM-dd
     * HH:mm:ss" in the device's default time zone; unparseable input returns null.
     */
    public static String converdatetoServer(String Orgdate) {
        DateFormat originalFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = originalFormat.parse(Orgdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = date == null ? null : targetFormat.format(date);

        return formattedDate;
    }
}
