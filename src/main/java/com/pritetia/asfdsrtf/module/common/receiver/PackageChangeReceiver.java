package com.pritetia.asfdsrtf.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;

/**
 * Tells AppInfoManager about installs, updates and uninstalls: event 6 with 1 = added or
 * 3 = updated, event 10 for a removed package; the package name goes along.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Registered at run time: from API 26 on, a manifest receiver gets no package broadcasts.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageChangeReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = intent.getData().getSchemeSpecificPart();
        // An update also sends removed and added with EXTRA_REPLACING; only its replaced counts.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            EventBus.getInstance().post(6, 3, pkgName);
        } else if (replacing) {
            return;
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            EventBus.getInstance().post(6, 1, pkgName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            EventBus.getInstance().post(10, null, pkgName);
        }
    }
}
