/*
 * Turns epoch-millisecond timestamps into localized phrases such as "today", a weekday name or "N
 * days ago", using string resources read through AppHandler. It also formats and parses dates with
 * SimpleDateFormat. The day, month and year phrasings all rest on getDifferenceInDays, which
 * counts calendar days between the input and now. getRelativeShort picks a single unit from the
 * elapsed milliseconds and hands day, month and year spans to those methods, while getRelativeFull
 * builds a compound phrase from days, hours, minutes and seconds. Each call reads the clock and
 * the default locale and time zone, so results change with both.
 */
package lk.bhasha.sdk.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lk.bhasha.sdk.R;

/**
 * Holds only static members and no instance state.
 */
public class TimeFormatter {

    public static final String DATE_FORMAT_SHORT = "yyyy-MMM-d";
    /**
     * getDifferenceInDays formats with this pattern and parses the result back. The full month
     * name must therefore parse in the default locale for the round trip to succeed.
     */
    public static final String DATE_FORMAT_LONG = "yyyy-MMMM-d";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DETAIL_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    public static final String DETAIL_TIMEZONE_DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

    private static final long HOURS = 24;
    private static final long MINUTES = 60;
    private static final long SECONDS = 60;
    /**
     * Used to turn a day count into months. It matches the 30-day ONE_MONTH below.
     */
    private static final long DAYS_PER_MONTH = 30;
    private static final long MONTHS_PER_YEAR = 12;

    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    /**
     * These are fixed approximations: a month is 30 days and a year is 360 days, twelve such
     * months, not a calendar year. getRelativeShort picks its unit by comparing elapsed time
     * against them.
     */
    public static final long ONE_MONTH = ONE_DAY * 30;
    public static final long ONE_YEAR = ONE_DAY * 360;

    public static String getDayInRelative(Context context, long dateMilliseconds) {
        return getDayInRelative(context, Locale.getDefault(), dateMilliseconds);
    }

    /**
     * Spans are calendar days, not 24-hour periods. Zero gives today, one gives yesterday, under
     * seven gives the weekday name, and anything longer gives the formatted day count.
     */
    private static String getDayInRelative(Context context, Locale locale, long dateMilliseconds) {

        String day;
        Long spanDays = getDifferenceInDays(dateMilliseconds);
        if (spanDays == 0) {
            day = AppHandler.getString(context, R.string.string_today);
        } else if (spanDays == 1) {
            day = AppHandler.getString(context, R.string.string_yesterday);
        } else if (spanDays == 2 && Locale.getDefault().getLanguage().equals("si")) {
            day = AppHandler.getString(context, R.string.day_before_yesterday);
        } else if (spanDays < 7) {
            day = getWeekDay(context, dateMilliseconds);
        } else {
            day = String.format(locale, AppHandler.getString(context, R.string.string_days), spanDays, AppHandler.getString(context, R.string
                    .string_time_end), AppHandler.getString(context, R.string.string_ago));
        }
        return day;
    }

    private static String getWeekDay(Context context, long dateMilliseconds) {
        Date date = new Date(dateMilliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK is 1-based and starts at Sunday, so subtracting one maps Sunday to index 0.
        // The days_full array needs seven entries in that order.
        return context.getResources().getStringArray(R.array.days_full)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getRelativeDay(Context context, long dateMilliseconds) {
        return getRelativeDay(context, Locale.getDefault(), dateMilliseconds);
    }

    /**
     * Same calendar-day logic as getDayInRelative but without weekday names, so every span of two
     * or more days is shown as a count.
     */
    public static String getRelativeDay(Context context, Locale locale, long dateMilliseconds) {
        String day;
        Long spanDays = getDifferenceInDays(dateMilliseconds);
        if (spanDays == 0) {
            day = AppHandler.getString(context, R.string.string_today);
        } else if (spanDays == 1) {
            day = AppHandler.getString(context, R.string.string_yesterday);
        } else {
            day = String.format(locale, AppHandler.getString(context, R.string.string_days), spanDays, AppHandler.getString(context, R.string
                    .string_time_end), AppHandler.getString(context, R.string.string_ago));
        }
        return day;
    }

    public static String getRelativeMonth(Context context, long dateMilliseconds) {
        return getRelativeMonth(context, Locale.getDefault(), dateMilliseconds);
    }

    public static String getRelativeMonth(Context context, Locale locale, long dateMilliseconds) {
        String day;
        // The division truncates. For example, 45 days gives 1 and the singular "month ago"
        // phrase, while 75 days gives 2 and the formatted plural.
        int spanMonths = (int) (getDifferenceInDays(dateMilliseconds) / DAYS_PER_MONTH);
        if (spanMonths <= 1) {
            day = AppHandler.getString(context, R.string.string_month).concat(" ").concat(AppHandler.getString(context, R.string.string_ago));
        } else {
            day = String.format(locale, AppHandler.getString(context, R.string.string_months), spanMonths, AppHandler.getString(context, R
                    .string.string_time_end), AppHandler.getString(context, R.string.string_ago));
        }
        return day;
    }

    public static String getRelativeYear(Context context, long dateMilliseconds) {
        return getRelativeYear(context, Locale.getDefault(), dateMilliseconds);

    }

    public static String getRelativeYear(Context context, Locale locale, long dateMilliseconds) {
        String day;
        // Uses the same 360-day year as ONE_YEAR, so 700 days gives 1 and still takes the singular
        // branch.
        int spanYears = (int) (getDifferenceInDays(dateMilliseconds) / 360);
        if (spanYears <= 1) {
            day = AppHandler.getString(context, R.string.string_year).concat(" ").concat(AppHandler.getString(context, R.string.string_ago));
        } else {
            day = String.format(locale, AppHandler.getString(context, R.string.string_years), spanYears, AppHandler.getString(context, R
                    .string.string_time_end), AppHandler.getString(context, R.string.string_ago));
        }
        return day;
    }

    public static String getRelativeFull(Context context, long dateMilliseconds) {
        return getRelativeFull(context, Locale.getDefault(), dateMilliseconds);

    }

    /**
     * Peels off whole days, hours, minutes and seconds in that order, subtracting each from diff.
     * Each part is appended only when its count is non-zero.
     */
    public static String getRelativeFull(Context context, Locale locale, long dateMilliseconds) {
        String relative;
        StringBuilder res = new StringBuilder();
        long diff = System.currentTimeMillis() - dateMilliseconds;
        // Any gap under one second, including a future timestamp with a negative diff, yields the
        // "now" string.
        if (diff >= ONE_SECOND) {
            long amount = diff / ONE_DAY;
            if (amount > 0) {
                diff -= amount * ONE_DAY;
                // The day text comes from getRelativeDay's calendar difference, not from amount. A
                // 44-hour gap that spans two midnights therefore prints two days even though
                // amount is 1.
                res = new StringBuilder(getRelativeDay(context, locale, dateMilliseconds)).append(diff >= ONE_HOUR ? ", " : "");
            }
            amount = diff / ONE_HOUR;
            if (amount > 0) {
                diff -= amount * ONE_HOUR;
                // The trailing comma is added only when a minutes part will follow.
                res = buildFullRelativeString(res, locale, context, amount, R.string.string_hours_short, diff >= ONE_MINUTE);
            }
            amount = diff / ONE_MINUTE;
            if (amount > 0) {
                diff -= amount * ONE_MINUTE;
                res = buildFullRelativeString(res, locale, context, amount, R.string.string_minutes, false);
            }
            // Trace for 3,725,000 ms: days 0; hours 1, leaving 125,000 with a comma; minutes 2,
            // leaving 5,000. The binder is then inserted before the final 5 seconds.
            if (!res.toString().equals("") && diff >= ONE_SECOND) {
                String string;
                // English surrounds the binder with spaces on both sides; other languages get only
                // a trailing space.
                if (Locale.getDefault().getLanguage().equals("en"))
                    string = " %s ";
                else
                    string = "%s ";
                res = res.append(String.format(locale, string, AppHandler.getString(context, R.string.string_binder)));
            }
            amount = diff / ONE_SECOND;
            if (amount > 0) {
                res = buildFullRelativeString(res, locale, context, amount, R.string.string_seconds, false);
            }
            // Non-English output places string_time_end before string_ago; English omits it.
            if (!Locale.getDefault().getLanguage().equals("en"))
                res.append(String.format(locale, "%s ", AppHandler.getString(context, R.string.string_time_end)));
            res.append(AppHandler.getString(context, R.string.string_ago));
            relative = res.toString();
        } else {
            relative = AppHandler.getString(context, R.string.string_now);
        }
        return relative;
    }

    public static String getRelativeShort(Context context, long dateMilliseconds) {
        return getRelativeShort(context, Locale.getDefault(), dateMilliseconds);
    }

    public static String getRelativeShort(Context context, Locale locale, long dateMilliseconds) {
        String relative;
        StringBuilder res = new StringBuilder();
        long diff = System.currentTimeMillis() - dateMilliseconds;
        // Negative diffs fail every test below and end up as "now".
        if ((diff / ONE_YEAR) > 0) {
            relative = getRelativeYear(context, locale, dateMilliseconds);
        } else if ((diff / ONE_MONTH) > 0) {
            relative = getRelativeMonth(context, locale, dateMilliseconds);
        } else if ((diff / ONE_DAY) > 0) {
            relative = getRelativeDay(context, locale, dateMilliseconds);
        } else if ((diff / ONE_HOUR) > 0) {
            // Exactly one hour uses the singular string, and two or more use the formatted plural.
            // The minutes branch follows the same rule.
            if ((diff / ONE_HOUR) == 1)
                relative = res.append(AppHandler.getString(context, R.string.string_hour)).append(" ").append(AppHandler.getString(context, R
                        .string.string_ago)).toString();
            else
                relative = String.format(locale, AppHandler.getString(context, R.string.string_hours), (diff / ONE_HOUR), AppHandler
                        .getString(context, R.string.string_time_end), AppHandler.getString(context, R.string.string_ago));
        } else if ((diff / ONE_MINUTE) > 0) {
            if ((diff / ONE_MINUTE) == 1)
                relative = res.append(AppHandler.getString(context, R.string.string_minute)).append(" ").append(AppHandler.getString(context, R
                        .string.string_ago)).toString();
            else
                relative = String.format(locale, AppHandler.getString(context, R.string.string_minutes), (diff / ONE_MINUTE),
                        AppHandler.getString(context, R.string.string_time_end), AppHandler.getString(context, R.string.string_ago));
        } else if ((diff / ONE_SECOND) > 1) {
            relative = String.format(locale, AppHandler.getString(context, R.string.string_seconds), (diff / ONE_SECOND), AppHandler
                    .getString(context, R.string.string_time_end), AppHandler.getString(context, R.string.string_ago));
        } else {
            relative = AppHandler.getString(context, R.string.string_now);
        }
        return relative;
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale and time zone, so no
     * formatter instance is shared between calls.
     */
    public static String getFormattedTime(String timeFormat, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getFormattedDate(String timeFormat, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, after printing the stack trace, so
     * callers must check for null.
     */
    public static Date getFormattedDate(String timeFormat, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        Date converted_date = null;
        try {
            converted_date = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converted_date;
    }

    /**
     * Formatting then parsing drops the time of day, leaving local midnight for both dates.
     * Rounding absorbs 23- and 25-hour days around daylight-saving changes. An input at 23:59
     * against a current time of 00:01 gives 1 although two minutes passed. The result is 0 if
     * either parse fails and negative for future dates.
     */
    public static Long getDifferenceInDays(long dateMilliseconds) {
        Date today = getFormattedDate(TimeFormatter.DATE_FORMAT_LONG, getFormattedDate(TimeFormatter.DATE_FORMAT_LONG, new Date(System
                .currentTimeMillis())));
        Date inputDate = getFormattedDate(TimeFormatter.DATE_FORMAT_LONG, getFormattedDate(TimeFormatter.DATE_FORMAT_LONG, new Date
                (dateMilliseconds)));
        return today != null && inputDate != null ? Math.round((today.getTime() - inputDate.getTime()) / (double) ONE_DAY) : 0L;
    }

    private static StringBuilder buildFullRelativeString(StringBuilder res, Locale locale, Context context, long amount, int string, boolean
            next) {
        // Appends to the builder passed in and returns that same builder.
        return res.append(new StringBuilder(String.format(locale, AppHandler.getString(context, string), amount)).append(next ? ", " : ""));
    }
}
