package com.pritetia.asfdsrtf.base.utils;

import android.util.Log;

/**
 * Debug log lines (tag, message).
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
