/*
 * Holds one app's autostart row: name, package, icon, uid and two flags. The presenter sets
 * enabled, and hidden decides which of the model's two lists the entry goes into.
 */
package com.pritetia.asfdsrtf.module.autostart.model;

import android.graphics.drawable.Drawable;

public class AutostartInfo {
    private boolean enabled;
    private String appName;
    private String pkgName;
    /**
     * Marked transient so Java serialization, and serializers that honour transient, skip the
     * drawable; toString likewise prints only the name and package.
     */
    private transient Drawable icon;
    private Integer uid;
    private boolean hidden;


    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public void setUid(Integer uid) { this.uid = uid; }

    public boolean isHidden() {
        return hidden;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        return "appName=" + appName + " pkgName=" + pkgName;
    }
}
