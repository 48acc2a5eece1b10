package com.pritetia.asfdsrtf.base.utils;

import android.util.Log;

/**
 * Debug log lines (tag, message). The other names write the same line.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) { log(tag, msg); }

    public static void debug(String tag, String msg) { log(tag, msg); }

    public static void info(String tag, String msg) { log(tag, msg); }

    public static void logInfo(String tag, String msg) { log(tag, msg); }

    public static void logMessage(String tag) { log(tag, ""); }
}
