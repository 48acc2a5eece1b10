/*
 * Per-app traffic record for the list and detail pages: identity (package and uid) is fixed at
 * construction, while display fields, traffic counters and the two network allow flags are set
 * afterwards.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.model;

import android.graphics.drawable.Drawable;

/**
 * One app's row of the traffic list. Instances are shared: the presenters flip the allow flags in
 * place and the list and detail pages redraw from the same objects.
 */
public class TrafficAppItem {
    /**
     * Has no setter, so the key that AppItemRepository.getItem matches on cannot change after
     * construction.
     */
    private String packageName;
    private int uid;
    private String appName;
    private String versionName;
    private Drawable icon;
    private long mobileTraffic;
    private long wifiTraffic;
    /**
     * Both flags stay false until a setter runs, so a fresh item reads as blocked on both
     * networks.
     */
    private boolean mobileEnabled;
    private boolean wifiEnabled;

    /**
     * Only package name and uid are set here; name, version and icon stay null and the counters
     * stay zero until their setters run.
     */
    public TrafficAppItem(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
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

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    public void setMobileEnabled(boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    @Override
    public String toString() {
        // Leaves out name, version and icon, giving only identity, counters and flags.
        return "TrafficAppItem{" + packageName + " uid=" + uid + " mobile=" + mobileTraffic + " wifi=" + wifiTraffic
                + " mobileEnabled=" + mobileEnabled + " wifiEnabled=" + wifiEnabled + "}";
    }
}
