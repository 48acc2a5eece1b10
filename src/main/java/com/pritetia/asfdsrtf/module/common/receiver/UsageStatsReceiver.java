package com.pritetia.asfdsrtf.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;

/**
 * Main-process receiver for the usage-access check. The traffic service sends ACTION with
 * tag_check_usagedata_access_permission=true when it cannot read traffic without usage access;
 * the traffic screen sends ACTION without the extra once the access is there, which turns the
 * check off again.
 */
public class UsageStatsReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.pritetia.asfdsrtf.MAIN_PROCESS_ACTION";

    /**
     * Registered at run time: from API 26 on, a manifest receiver gets no implicit broadcast.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new UsageStatsReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new UsageStatsReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonConfigManager.getInstance().setCheckUsageDataAccessPermission(
                intent.getBooleanExtra("tag_check_usagedata_access_permission", false));
    }
}
