package com.tortatix.lib.base.util.datetimeutils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and day comparisons. Text dates are "yyyy-MM-dd HH:mm:ss" unless a
 * pattern is given; text that does not parse counts as no date.
 */
public class DateTimeUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static Date stringToDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss".
     */
    public static Date formatDate(String text) {
        return stringToDate(text, DATE_TIME_PATTERN);
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : format(pattern).format(date);
    }

    public static String formatWithPattern(Date date, String pattern) {
        return dateToString(date, pattern);
    }

    public static long dateToLong(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static Calendar dataToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * The hour of day, -1 for no date.
     */
    public static int getHH(Date date) {
        return date == null ? -1 : dataToCalendar(date).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The minute, -1 for no date.
     */
    public static int getMM(Date date) {
        return date == null ? -1 : dataToCalendar(date).get(Calendar.MINUTE);
    }

    public static Date getNextMinute(Date date, int minutes) {
        Calendar calendar = dataToCalendar(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * (one - two) in whole units, cut toward zero.
     */
    public static int getDateDiff(Date one, Date two, DateTimeUnits unit) {
        long diff = one.getTime() - two.getTime();
        switch (unit) {
            case DAYS:
                return (int) (diff / (24L * 60 * 60 * 1000));
            case HOURS:
                return (int) (diff / (60L * 60 * 1000));
            case MINUTES:
                return (int) (diff / (60L * 1000));
            case SECONDS:
                return (int) (diff / 1000);
            default:
                return (int) diff;
        }
    }

    /**
     * Calendar days from now's day to the day of date (0 today, 1 tomorrow, -1 yesterday).
     */
    private static int daysFromToday(Date date) {
        Calendar day = dataToCalendar(date);
        Calendar today = Calendar.getInstance();
        int diff = 0;
        int step = day.before(today) ? -1 : 1;
        while (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            today.add(Calendar.DAY_OF_YEAR, step);
            diff += step;
            if (Math.abs(diff) > 3) {
                return diff;
            }
        }
        return diff;
    }

    public static boolean isToday(Date date) {
        return date != null && daysFromToday(date) == 0;
    }

    public static boolean isToday(String text) {
        return isToday(formatDate(text));
    }

    public static boolean isYesterday(String text) {
        Date date = formatDate(text);
        return date != null && daysFromToday(date) == -1;
    }

    public static boolean isTommorow(Date date) {
        return date != null && daysFromToday(date) == 1;
    }

    public static boolean isAfterTommorrow(Date date) {
        return date != null && daysFromToday(date) == 2;
    }

    public static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }

    /**
     * 0 before noon, 1 in the afternoon (12:00 to 17:59), 2 in the evening; -1 for no date.
     */
    public static int isAmOrPm(String text) {
        int hour = getHH(formatDate(text));
        if (hour < 0) {
            return -1;
        }
        return hour < 12 ? 0 : hour < 18 ? 1 : 2;
    }

    /**
     * The weekday, 1 for Monday to 7 for Sunday; -1 for no date.
     */
    public static int dayForWeek(String text) {
        Date date = formatDate(text);
        if (date == null) {
            return -1;
        }
        int day = dataToCalendar(date).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static boolean isSame(String one, String two) {
        return TextUtils.equals(one, two);
    }

    /**
     * Days from the first to the second "yyyy-MM-dd HH:mm:ss" time, cut toward zero; negative
     * when the second is earlier. 0 when either does not parse.
     */
    public static int calculateTimeDifferenceBySimpleDateFormat(String from, String to) {
        Date start = formatDate(from);
        Date end = formatDate(to);
        if (start == null || end == null) {
            return 0;
        }
        long diff = end.getTime() - start.getTime();
        int days = (int) (diff / (24L * 60 * 60 * 1000));
        return days == 0 && diff < 0 ? -1 : days;
    }

    /**
     * A list time: "HH:mm" today, "昨天" yesterday, "MM月dd日" this year, else "yyyy/MM/dd".
     */
    public static String getFormatTime(long time) {
        Date date = new Date(time);
        int days = daysFromToday(date);
        if (days == 0) {
            return dateToString(date, "HH:mm");
        } else if (days == -1) {
            return "昨天";
        } else if (isThisYear(time)) {
            return dateToString(date, "MM月dd日");
        }
        return dateToString(date, "yyyy/MM/dd");
    }
}
