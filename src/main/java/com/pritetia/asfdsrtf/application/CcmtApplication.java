package com.pritetia.asfdsrtf.application;

import android.app.Application;
import android.content.Context;

import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.receiver.PackageChangeReceiver;
import com.pritetia.asfdsrtf.module.common.receiver.UsageStatsReceiver;

/**
 * The application. Its instance is kept from construction on, because other classes read it
 * from static and enum initialisers.
 */
public class CcmtApplication extends Application {

    private static CcmtApplication instance;

    public CcmtApplication() {
        instance = this;
    }

    public static CcmtApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every app list reads this cache; it loads on thread 2.
        AppInfoManager.getInstance().requestReload();
        // Installs and uninstalls keep the cache up to date.
        PackageChangeReceiver.register(this);
        UsageStatsReceiver.register(this);
    }
}
