/*
 * Mutable row holder: the no-argument constructor leaves every field at its default, the
 * three-argument one sets name, type and icon, and setters fill the rest one at a time.
 */
package com.pritetia.asfdsrtf.module.battery.model.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of the battery list: an app, or the "other" entry that pools what no app accounts for.
 * Times are in milliseconds; usage is modelled power, or summed process times when the battery
 * stats service is not available.
 */
public class BatteryItem {

    public enum BatteryItemType {
        APP, OTHER
    }

    /**
     * Set by BatteryModel.markIgnored.
     */
    public boolean ignored;

    private String name;
    private String pkgName;
    /**
     * The icon is passed in, not loaded here; null is accepted, as nothing checks it.
     */
    private Drawable icon;
    private int uid;
    /**
     * Null after the no-argument constructor until setType runs, so a switch on it would throw
     * NullPointerException.
     */
    private BatteryItemType type;
    private boolean systemApp;
    private long cpuTime;
    private long gpsTime;
    private long wifiTime;
    private long foregroundTime;
    private long wakelockTime;
    private long bytesReceived;
    private long bytesSent;
    /**
     * Its scale depends on which source filled it, so usage values compare only between items
     * built from the same source.
     */
    private double usage;

    public BatteryItem() {
    }

    /**
     * uid, systemApp, pkgName and all times, byte counts and usage stay at 0, false or null until
     * their setters run.
     */
    public BatteryItem(String name, BatteryItemType type, Drawable icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Named setPackageName while the getter is getPkgName; both use the pkgName field.
     */
    public void setPackageName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public BatteryItemType getType() {
        return type;
    }

    public void setType(BatteryItemType type) {
        this.type = type;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public long getWifiTime() {
        return wifiTime;
    }

    public void setWifiTime(long wifiTime) {
        this.wifiTime = wifiTime;
    }

    public void setForegroundTime(long foregroundTime) {
        this.foregroundTime = foregroundTime;
    }

    public void setWakelockTime(long wakelockTime) {
        this.wakelockTime = wakelockTime;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    /**
     * A double, so fractional power values keep their precision.
     */
    public double getUsage() {
        return usage;
    }

    public void setUsage(double usage) {
        this.usage = usage;
    }
}
