package com.pritetia.asfdsrtf.base.utils;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Time keys and ranges of the traffic table. A day's rows are keyed by that day's noon, so the key
 * lies strictly inside every range whose bounds are midnights (the queries compare with > and <).
 */
public class TimeRangeUtils {

    public static long getToday() {
        return getTodayRange()[0] + 12 * DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * {today 00:00, tomorrow 00:00}
     */
    public static long[] getTodayRange() {
        Calendar start = getMidnight();
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    /**
     * {00:00 on the 1st of this month, 00:00 on the 1st of next month}
     */
    public static long[] getMonthRange() {
        Calendar start = getMidnight();
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    private static Calendar getMidnight() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
