package com.pritetia.asfdsrtf.module.battery.model.stats;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.internal.app.IBatteryStats;

public class UsageCalculator {

    /**
     * Wi-Fi and mobile bit rates assumed for the data cost: 1 Mbit/s and 200 kbit/s.
     */
    private static final long WIFI_BPS = 1000000;
    private static final long MOBILE_BPS = 200000;

    /**
     * Unparcels the service's statistics into the platform's BatteryStatsImpl. Both getStatistics
     * and that class are hidden, so they are reached by reflection; any failure, a refused
     * permission included, gives null.
     */
    public static BatteryStatsSnapshot createSnapshot(IBatteryStats service) {
        try {
            byte[] data = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName(
                    "com.android.internal.os.BatteryStatsImpl").getField("CREATOR").get(null);
            BatteryStats stats = (BatteryStats) creator.createFromParcel(parcel);
            parcel.recycle();
            return new BatteryStatsSnapshot(stats);
        } catch (Exception e) {
            Log.i("UsageCalculator", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Power per byte, the Wi-Fi and mobile costs weighted by how many bytes went each way; 0 when
     * nothing was sent or received.
     */
    public static double networkCostPerByte(PowerProfile profile, BatteryStatsSnapshot stats) {
        double wifiCostPerByte = profile.getAveragePower("wifi.active") / 3600 / (WIFI_BPS / 8);
        double mobileCostPerByte = profile.getAveragePower("radio.active") / 3600 / (MOBILE_BPS / 8);
        long mobileData = stats.getMobileTcpBytes(0);
        long wifiData = stats.getTotalTcpBytes(0) - mobileData;
        if (wifiData + mobileData == 0) {
            return 0;
        }
        return (mobileCostPerByte * mobileData + wifiCostPerByte * wifiData) / (mobileData + wifiData);
    }
}
