/*
 * Holds one app's label, icon, package name, uid, system flag and a set of op entries keyed by op
 * code. Each OpEntry pairs an op code with a mode, a label and a description. The counts compare
 * each entry's mode with MODE_ALLOWED, so any other mode counts as disabled. toString joins both
 * counts with the label and package name.
 */
package com.pritetia.asfdsrtf.module.permission.model.app;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.pritetia.asfdsrtf.module.permission.model.AbstractPermissionsManager;

public class AppPermission {

    /**
     * Marked transient, so serializers that honor the modifier leave the icon out.
     */
    private transient Drawable icon;

    private String label;

    private String pkgName;

    private int uid;

    private boolean systemApp;

    /**
     * Keyed by each entry's op code, so one app holds at most one entry per op.
     */
    private SparseArray<OpEntry> ops = new SparseArray<>();

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public SparseArray<OpEntry> getOps() {
        return ops;
    }

    /**
     * The key is the entry's own op code: adding a second entry with the same code replaces the
     * first. A null op code cannot be unboxed to the int key.
     */
    public void addOp(OpEntry op) {
        ops.put(op.op, op);
    }

    public int getOpCount() {
        return ops.size();
    }

    /**
     * Example: modes allowed, ignored and errored give an op count of 3 and a disabled count of 2.
     * Each entry's mode must be non-null, since it is unboxed for the compare.
     */
    public int getDisableOpCount() {
        int count = 0;
        for (int i = 0; i < ops.size(); i++) {
            OpEntry item = ops.valueAt(i);
            if (item.getMode() != AbstractPermissionsManager.MODE_ALLOWED) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return "appName=" + label + " pkgName=" + pkgName + " systemApp=" + systemApp + " opCount=" + getOpCount() + " disableOpCount=" + getDisableOpCount();
    }

    public static class OpEntry {
        private Integer op;

        private Integer mode;

        private String label;

        private String desc;

        /**
         * Copies all four fields from another entry. Integer and String values are immutable, so
         * calling setMode on the copy leaves the source unchanged.
         */
        public OpEntry(OpEntry op) {
            this.op = op.op;
            this.mode = op.mode;
            this.label = op.label;
            this.desc = op.desc;
        }

        public OpEntry(Integer op, Integer mode, String label, String desc) {
            this.op = op;
            this.mode = mode;
            this.label = label;
            this.desc = desc;
        }

        public Integer getOp() {
            return op;
        }

        public void setMode(Integer mode) {
            this.mode = mode;
        }

        public Integer getMode() {
            return mode;
        }

        public String getLabel() {
            return label;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return "[ op=" + op + ", mode=" + mode + ", label=" + label + ", desc=" + desc + " ]";
        }
    }
}
