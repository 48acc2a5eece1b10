/*
 * Static permission helpers for the request code: checking grants, with a separate app-ops check
 * for usage-stats access, reading rationale flags, and creating requests. Before M, both grant
 * checks return true and the rationale check returns false.
 */
package com.pritetia.asfdsrtf.module.common.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * 权限管理公用工具类
 */
public class PermissionUtils {

    /**
     * True only when all given permissions are granted; an empty array gives true. The app-ops
     * path applies only when PACKAGE_USAGE_STATS is the sole argument, so [CAMERA,
     * PACKAGE_USAGE_STATS] checks both with checkSelfPermission.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        boolean result = true;
        // 由于PACKAGE_USAGE_STATS权限较为特殊，需要用特殊的方式检查和申请
        boolean isAppUsageState = (permissions.length == 1 && permissions[0].equals(Manifest.permission.PACKAGE_USAGE_STATS));
        if (isAppUsageState) {
            result = hasUsageStatsAccess(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    boolean granted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
                    if (!granted) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the usage-stats app op: MODE_ALLOWED grants, MODE_DEFAULT falls back to the manifest
     * permission check, and any other mode, such as MODE_IGNORED, denies. checkOpNoThrow returns a
     * mode instead of throwing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasUsageStatsAccess(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_DEFAULT) {
                result = (ContextCompat.checkSelfPermission(context, Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else if (mode != AppOpsManager.MODE_ALLOWED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True when at least one listed permission has no rationale to show; an empty list gives
     * false, and before M any non-empty list gives true.
     */
    public static boolean anyDenied(@NonNull Activity activity, @NonNull List<String> deniedPermissions) {
        boolean anyDenied = false;
        for (String permission : deniedPermissions) {
            if (!shouldShowRationale(activity, permission)) {
                anyDenied = true;
                break;
            }
        }
        return anyDenied;
    }

    public static PermissionRequest newRequest(@NonNull Activity activity) {
        // Each call builds a new request, but all requests on one Activity reuse its tagged
        // fragment.
        return new PermissionRequestImpl(activity);
    }



    // 用于运行时权限判断，当用户勾选了不再询问时，返回false
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // True if any permission has a rationale to show; an empty argument list gives false.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             for (String permission : permissions) {
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (shouldShow) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
