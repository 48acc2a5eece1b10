/*
 * Holds one BatteryStats object and forwards each query to it unchanged; the two byte helpers add
 * received and sent.
 */
package com.pritetia.asfdsrtf.module.battery.model.stats;

import android.os.BatteryStats;
import android.util.SparseArray;

/**
 * The battery statistics read once from the stats service. Times are in microseconds; which = 0
 * counts since the last charge.
 */
public class BatteryStatsSnapshot {

    private BatteryStats stats;

    /**
     * Package-private, so only this package builds snapshots.
     */
    BatteryStatsSnapshot(BatteryStats stats) {
        this.stats = stats;
    }

    public long getBatteryRealtime(long curTime, int which) {
        return stats.computeBatteryRealtime(curTime, which);
    }

    public long getBatteryUptime(long curTime, int which) {
        return stats.computeBatteryUptime(curTime, which);
    }

    /**
     * Pass the value from getBatteryRealtime with the same which, both in microseconds.
     */
    public long getScreenOnTime(long batteryRealtime, int which) {
        return stats.getScreenOnTime(batteryRealtime, which);
    }

    public SparseArray<? extends BatteryStats.Uid> getUidStats() {
        return stats.getUidStats();
    }

    long getMobileTcpBytes(int which) {
        return stats.getMobileTcpBytesReceived(which) + stats.getMobileTcpBytesSent(which);
    }

    /**
     * Covers every network; minus getMobileTcpBytes it gives the non-mobile bytes.
     */
    long getTotalTcpBytes(int which) {
        return stats.getTotalTcpBytesReceived(which) + stats.getTotalTcpBytesSent(which);
    }
}
