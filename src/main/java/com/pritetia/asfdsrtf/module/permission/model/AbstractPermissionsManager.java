package com.pritetia.asfdsrtf.module.permission.model;

import android.app.AppOpsManager;

import java.util.List;

/**
 * Reads every package's app-ops and sets an op's mode. The modes use AppOpsManager's numbering,
 * so MODE_ALLOWED is 0 and any other mode counts as not allowed.
 */
public abstract class AbstractPermissionsManager {
    public static final int MODE_ALLOWED = AppOpsManager.MODE_ALLOWED;

    /**
     * null ops means all ops. May return null.
     */
    public abstract List<PackageOps> getPackagesForOps(int[] ops);

    public abstract int getOpMode(int op, String packageName);

    public abstract void setOpMode(int op, String packageName, int mode);

    public static class PackageOps {
        public String mPackageName;
        public List<OpEntry> mEntries;
    }

    public static class OpEntry {
        public int mOp;
        public int mMode;
    }
}
