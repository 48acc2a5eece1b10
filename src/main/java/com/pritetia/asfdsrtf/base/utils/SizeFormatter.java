package com.pritetia.asfdsrtf.base.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count as "<number> <unit>" with one space, e.g. 367001600 gives "350 MB" and 1536
     * gives "1.5 KB".
     */
    public static String formatSize(Context context, long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 || value >= 100 ? String.format(Locale.getDefault(), "%.0f", value)
                : String.format(Locale.getDefault(), "%.1f", value);
        return number + " " + UNITS[unit];
    }

    public static String format(Context context, long size) { return formatSize(context, size); }

    /**
     * A time stamp in milliseconds as local date and time, e.g. "2017-03-01 08:30:00".
     */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String join(Iterator<?> items, String sep) { return StringHelper.join(items, sep); }

    public static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
