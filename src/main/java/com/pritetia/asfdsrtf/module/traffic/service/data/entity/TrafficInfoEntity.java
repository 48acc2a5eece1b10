/*
 * A plain bean for one package's traffic row: each field holds what its setter last stored,
 * nothing is derived or checked, and mobile and WiFi bytes are kept apart so either can be summed
 * on its own.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.entity;

/**
 * Traffic of one package under one time key (a day): the bytes sent and received over mobile data
 * and over WiFi.
 */
public class TrafficInfoEntity {
    private String packageName;
    private long mobileTraffic;
    private long wifiTraffic;
    /**
     * True for a system app.
     */
    private boolean appType;
    private long time;

    /**
     * Leaves packageName null, and every count, the flag and time at zero, until the setters fill
     * them.
     */
    public TrafficInfoEntity() {
    }

    public TrafficInfoEntity(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getMobileTraffic() {
        return mobileTraffic;
    }

    public void setMobileTraffic(long mobileTraffic) {
        this.mobileTraffic = mobileTraffic;
    }

    public long getWifiTraffic() {
        return wifiTraffic;
    }

    public void setWifiTraffic(long wifiTraffic) {
        this.wifiTraffic = wifiTraffic;
    }

    public boolean isAppType() {
        return appType;
    }

    public void setAppType(boolean appType) {
        this.appType = appType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Prints all five fields on one line.
     */
    @Override
    public String toString() {
        return "TrafficInfoEntity{packageName=" + packageName + " mobile=" + mobileTraffic + " wifi=" + wifiTraffic
                + " appType=" + appType + " time=" + time + "}";
    }
}
