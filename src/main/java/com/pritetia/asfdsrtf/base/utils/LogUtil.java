package com.pritetia.asfdsrtf.base.utils;

/**
 * Log lines of the common module; same output as Logger.
 */
public class LogUtil {

    public static void log(String tag, String msg) { Logger.log(tag, msg); }
}
