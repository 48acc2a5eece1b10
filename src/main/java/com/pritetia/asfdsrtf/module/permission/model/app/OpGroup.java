/*
 * Groups the packages that hold one op, with each package's mode. mergeApp keeps package names
 * unique, ignoring case. countChanged and getPkgNames both read that merged list.
 */
package com.pritetia.asfdsrtf.module.permission.model.app;

import com.pritetia.asfdsrtf.module.permission.model.AbstractPermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class OpGroup {
    private int op;

    private String label;

    private String desc;

    private List<PackageMode> apps = new ArrayList<>();

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Scans the list in order. If a package matches, ignoring case, only its mode is overwritten
     * and the stored name keeps its first spelling. Otherwise the given object is appended.
     * Example: with "com.a" stored, merging "COM.A" replaces its mode and adds no row.
     */
    public void mergeApp(PackageMode mode) {
        boolean exists = false;
        for (PackageMode next : apps) {
            if (next.pkgName.equalsIgnoreCase(mode.pkgName)) {
                exists = true;
                next.mode = mode.mode;
                break;
            }
        }
        if (!exists) {
            apps.add(mode);
        }
    }

    /**
     * Counts the packages whose mode is anything other than MODE_ALLOWED.
     */
    public int countChanged() {
        int count = 0;
        for (PackageMode mode : apps) {
            if (mode.mode != AbstractPermissionsManager.MODE_ALLOWED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new list in insertion order, so changing it leaves the group unchanged.
     */
    public List<String> getPkgNames() {
        List<String> pkgNames = new ArrayList<>(apps.size());
        for (PackageMode mode : apps) {
            pkgNames.add(mode.getPkgName());
        }
        return pkgNames;
    }

    public static class PackageMode {
        String pkgName;

        int mode;

        public String getPkgName() {
            return pkgName;
        }

        /**
         * The mode is unboxed into an int field, so a null mode throws here.
         */
        public PackageMode(Integer mode, String pkgName) {
            this.mode = mode;
            this.pkgName = pkgName;
        }

        @Override
        public String toString() {
            return "[ mode=" + mode + ", pkgName=" + pkgName + " ]";
        }
    }
}
