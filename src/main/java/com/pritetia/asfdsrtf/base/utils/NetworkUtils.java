package com.pritetia.asfdsrtf.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network, and mobile data switched on or off through TelephonyManager (which needs the
 * phone permission MODIFY_PHONE_STATE; without it the switch is only logged).
 */
public class NetworkUtils {

    /**
     * ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1) of the connected active network, -1 when
     * there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    public static void openMobileNetwork(Context context) {
        setMobileDataEnabled(context, true);
    }

    public static void closeMobileNetwork(Context context) {
        setMobileDataEnabled(context, false);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static void setMobileDataEnabled(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            tm.setDataEnabled(enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger.log("NetworkUtils", " setDataEnabled=" + enabled + " e=" + e);
        }
    }
}
