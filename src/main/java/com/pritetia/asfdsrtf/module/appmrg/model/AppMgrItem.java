/*
 * Holds one installed app's data for the app manager lists: icon, display and package names,
 * version, uid, package size, and flags for system app, frozen and selected. Presenters read and
 * flip the flags (the restore presenter clears the frozen flag after a successful enable), and the
 * list code reads the package name to match items against the model. Version and uid can only be
 * set; they are read back only by toString.
 */
package com.pritetia.asfdsrtf.module.appmrg.model;

import android.graphics.drawable.Drawable;

public class AppMgrItem {
    /**
     * Marked transient so Java serialization skips the drawable; an item restored that way has a
     * null icon and needs it set again.
     */
    private transient Drawable icon;
    private String appName, pkgName , version;
    private Integer uid;
    private boolean systemApp , freezed , selected;
    private Long pkgSize;

    public boolean isFreezed() {
        return freezed;
    }

    public void setFreezed(boolean freezed) {
        this.freezed = freezed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * A size that was never set (null) reads as 0, so callers can sum or sort sizes without a null
     * check.
     */
    public long getPkgSize() {
        return pkgSize == null ? 0 : pkgSize;
    }

    public void setPkgSize(Long pkgSize) {
        this.pkgSize = pkgSize;
    }

    @Override
    public String toString() {
        // Leaves out the icon and the selected and system flags, so two items differing only in
        // those print the same.
        return "appName="+appName + " pkgName="+pkgName + " version="+version + " uid="+uid 
                + " pkgSize="+pkgSize +" freezed="+freezed;
    }
}
