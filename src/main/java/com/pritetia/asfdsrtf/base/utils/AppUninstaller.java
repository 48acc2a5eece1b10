package com.pritetia.asfdsrtf.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Hands work to the system's own screens: the uninstall screen of a package, and the usage-access
 * settings page.
 */
public class AppUninstaller {

    /**
     * 通过系统的卸载界面卸载应用, no root needed; the user confirms there.
     */
    public static void uninstall(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the usage-access settings page so the user can grant it; onFailed runs when no such
     * page exists.
     */
    public static void request(Context context, Runnable onFailed) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (onFailed != null) {
                onFailed.run();
            }
        }
    }
}
