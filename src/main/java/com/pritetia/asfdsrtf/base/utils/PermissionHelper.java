package com.pritetia.asfdsrtf.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.common.root.shell.RootShell;

import java.util.List;
import java.util.Locale;

/**
 * Static checks of what the device and the app are allowed to do.
 */
public class PermissionHelper {

    /**
     * True when the device offers root (an su binary); whether su grants it is asked only when a
     * command runs.
     */
    public static boolean isRootEnabled() {
        return RootShell.shell.isAvailable();
    }

    /**
     * Opens the system's app details page of the package, where the user can uninstall it.
     */
    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm) {
        return pm.getInstalledPackages(0);
    }

    /**
     * True for a system app.
     */
    public static boolean getAppType(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean hasSimCard() {
        int state = getTelephonyManager().getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * The subscriber id of the SIM, or null when it may not be read (READ_PHONE_STATE, or a
     * privileged app from Android 10 on).
     */
    public static String getImsi() {
        try {
            return getTelephonyManager().getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bytes as "value unit", 1000 to the kilobyte as the platform's Formatter counts, e.g. "1.50 MB".
     */
    public static String formatTraffic(float bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (bytes >= 1000 && unit < units.length - 1) {
            bytes /= 1000;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", bytes, units[unit]);
    }

    /**
     * True when this app may read usage data (the usage-access app-op), which the traffic
     * statistics need; the caller passes this app's package.
     */
    public static boolean hasPermission(Context context, String packageName) {
        return PermissionUtils.hasPermissions(context, Manifest.permission.PACKAGE_USAGE_STATS);
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) CcmtApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
