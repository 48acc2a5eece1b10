/*
 * Implements the app-op access through the platform AppOpsManager, as one shared instance.
 * getPackagesForOps copies the platform records into the module's own PackageOps and OpEntry
 * types. The op reads and writes first turn the package name into its uid. The static helpers map
 * op codes to readable labels, to descriptions and back from names.
 */
package com.pritetia.asfdsrtf.module.permission.model;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pritetia.asfdsrtf.application.CcmtApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and sets app-op modes through the system's AppOpsManager.
 */
public class PermissionsManager extends AbstractPermissionsManager {

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, when the holder class is first loaded. The JVM's
         * class initialisation makes it a single instance.
         */
        static final PermissionsManager instance = new PermissionsManager();
    }

    /**
     * Obtained from the application context, so the manager holds no screen's context.
     */
    private final AppOpsManager appOps = (AppOpsManager) CcmtApplication.getContext().getSystemService(Context.APP_OPS_SERVICE);

    public static PermissionsManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public List<PackageOps> getPackagesForOps(int[] ops) {
        List<AppOpsManager.PackageOps> packages = appOps.getPackagesForOps(ops);
        if (packages == null) {
            // A null from the platform is passed on unchanged, so callers have to handle null.
            return null;
        }
        // Each platform record is copied into plain fields, keeping only the package name and each
        // op's code and mode.
        List<PackageOps> result = new ArrayList<>(packages.size());
        for (AppOpsManager.PackageOps packageOps : packages) {
            PackageOps item = new PackageOps();
            item.mPackageName = packageOps.getPackageName();
            item.mEntries = new ArrayList<>();
            for (AppOpsManager.OpEntry opEntry : packageOps.getOps()) {
                OpEntry entry = new OpEntry();
                entry.mOp = opEntry.getOp();
                entry.mMode = opEntry.getMode();
                item.mEntries.add(entry);
            }
            result.add(item);
        }
        return result;
    }

    @Override
    public int getOpMode(int op, String packageName) {
        // checkOpNoThrow returns a mode instead of throwing SecurityException.
        return appOps.checkOpNoThrow(op, getUid(packageName), packageName);
    }

    @Override
    public void setOpMode(int op, String packageName, int mode) {
        appOps.setMode(op, getUid(packageName), packageName, mode);
    }

    private static int getUid(String packageName) {
        try {
            return CcmtApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives uid -1. That value is passed on to the
            // AppOpsManager calls.
            return -1;
        }
    }

    /**
     * The op's name made readable, e.g. COARSE_LOCATION gives "Coarse location".
     */
    public static String getOpLabel(int op) {
        String name = AppOpsManager.opToName(op);
        // The first character is kept and the rest is lowercased, with underscores turned into
        // spaces. For example, "READ_CONTACTS" gives "Read contacts".
        return name.charAt(0) + name.substring(1).toLowerCase().replace('_', ' ');
    }

    /**
     * The permission that guards the op, or the op's public name when none does.
     */
    public static String getOpDescription(int op) {
        String permission = AppOpsManager.opToPermission(op);
        // opToPermission returns null for ops that no permission guards. Those fall back to the
        // public op name.
        return permission != null ? permission : AppOpsManager.opToPublicName(op);
    }

    /**
     * The op code of a name such as "FINE_LOCATION", or -1.
     */
    public static int opFromName(String name) {
        // A linear search over every op code, returning the first code whose name matches. A null
        // name never matches, so it gives -1.
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            if (AppOpsManager.opToName(op).equals(name)) {
                return op;
            }
        }
        return -1;
    }
}
