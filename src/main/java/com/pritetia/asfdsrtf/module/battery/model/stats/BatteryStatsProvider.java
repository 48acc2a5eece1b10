package com.pritetia.asfdsrtf.module.battery.model.stats;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;

import com.android.internal.app.IBatteryStats;
import com.pritetia.asfdsrtf.application.CcmtApplication;

/**
 * Looks up the hidden battery stats service ("batteryinfo" before 4.4, "batterystats" from 4.4).
 */
public class BatteryStatsProvider {

    /**
     * Returns null when the service would not answer this app: its statistics need BATTERY_STATS,
     * which only system apps hold from 4.4 on. BatteryModel then falls back to process times.
     */
    public static IBatteryStats getStats() {
        if (CcmtApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.BATTERY_STATS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        IBinder binder = ServiceManager.getService(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                "batterystats" : "batteryinfo");
        return binder == null ? null : IBatteryStats.Stub.asInterface(binder);
    }
}
