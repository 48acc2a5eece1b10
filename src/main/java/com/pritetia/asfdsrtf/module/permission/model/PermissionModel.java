/*
 * Keeps a process-wide cache of installed apps with their permission ops, and of ops grouped by op
 * code, alive while at least one context is registered. The first register posts InitTask, which
 * builds both maps from the app list and the permissions manager and then opens the latch that
 * every getter waits on. Later app changes arrive as AppInfoManager callbacks and are replayed
 * through posted tasks into the synchronized entry methods, which notify this model's own
 * listeners. Op events from EventBus patch cached entries and groups in place.
 */
package com.pritetia.asfdsrtf.module.permission.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;
import com.pritetia.asfdsrtf.module.permission.model.app.OpGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class PermissionModel implements AppInfoListener<AppInfo>, EventBus.EventListener<String, AppPermission.OpEntry> {

    /**
     * Holder idiom: the instance is created on the first getInstance call, when the JVM
     * initializes this nested class.
     */
    private static class SingletonHolder {
        private static PermissionModel INSTANCE = new PermissionModel();
    }

    /**
     * Created fresh by each first register and counted down once by loadEntries, which releases
     * every getter blocked in awaitInit.
     */
    private CountDownLatch initLatch;
    /**
     * Kept so that the last unregister can remove the pending load from the queue it was posted
     * to.
     */
    private Runnable initTask;

    /**
     * Keyed by package name; loadEntries ends by swapping in a new map that holds only apps with
     * at least one op.
     */
    private ArrayMap<String, AppPermission> appEntries = new ArrayMap<>();
    /**
     * Keyed by op code, one OpGroup per code; filled by populateFromOps and updated in place by
     * onEvent.
     */
    private ArrayMap<Integer, OpGroup> opGroups = new ArrayMap<>();
    private List<AppInfoListener<AppPermission>> listeners = new ArrayList<>();
    private AtomicBoolean initialized;

    /**
     * A set, so registering the same context twice counts once, and a single unregister then
     * removes it.
     */
    private Set<Context> contexts = new ArraySet<>();

    private PermissionModel() {
    }

    public static PermissionModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<AppPermission> getApps() {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        awaitInit();
        // The list is new, so adding to it or removing from it leaves the cache as it is; the
        // AppPermission objects in it are the cached ones.
        List<AppPermission> apps = new ArrayList<>();
        for (AppPermission app : appEntries.values()) {
            if (app != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    public List<OpGroup> getOpGroups() {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        awaitInit();
        List<OpGroup> opGroups = new ArrayList<>();
        for (OpGroup opGroup : this.opGroups.values()) {
            if (opGroup != null) {
                opGroups.add(opGroup);
            }
        }
        return opGroups;
    }

    public OpGroup getOpGroup(int key) {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        awaitInit();
        // Null for an op code that has no group because no cached app reported it with a non-empty
        // label during the load.
        return opGroups.get(key);
    }

    public AppPermission getApp(String pkg) {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        awaitInit();
        // Null if the package is unknown or was dropped at load time for having no ops.
        return appEntries.get(pkg);
    }

    /**
     * Must be called before any getter, because initialized and initLatch are only created here on
     * the first registration. The load, register, unregister and the entry changes hold this
     * object's lock, so none of them changes the maps while another does.
     */
    public synchronized void register(Context context) {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        // The first registered context starts loading and listening for changes
        if (contexts.isEmpty()) {
            initialized = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);
            initTask = InitTask.create(this);
            // Posted to ThreadUtils queue 2 rather than run here, so register returns without
            // waiting for the load.
            ThreadUtils.post(2, initTask);
            AppInfoManager.getInstance().addListener(this);
            EventBus.getInstance().register(8, this);
        }
        contexts.add(context);
    }

    synchronized void loadInstalledApps() {
        // A load that only starts after the last unregister, or after this cycle's data is in,
        // leaves the maps alone.
        if (contexts.isEmpty() || initialized.get()) {
            return;
        }
        // Converts every app known to AppInfoManager and hands the list to loadEntries.
        loadEntries(AppInfoConverter.PermissionItemConverter.toPermissionItems(AppInfoManager.getInstance().getAllAppInfos()));
    }

    public synchronized void unregister(Context context) {
        Logger.log("PermissionModel", "");
        ThreadUtils.checkThread(0);
        contexts.remove(context);
        // The last unregistered context releases all cached data
        if (contexts.isEmpty()) {
            // Cancels the load if it has not run yet; a load already running holds the lock, so the
            // maps are cleared after it. initialized and initLatch stay as they are until the next
            // first register replaces them.
            ThreadUtils.remove(2, initTask);
            appEntries.clear();
            opGroups.clear();
            // Listeners added through addListener are dropped as well, so they must add themselves
            // again after the next register.
            listeners.clear();
            AppInfoManager.getInstance().removeListener(this);
            EventBus.getInstance().unregister(8, this);
        }
    }

    public void addApp(AppInfo info) {
        // Deferred through a task posted to ThreadUtils queue 0; addEntry then runs under this
        // object's lock.
        ThreadUtils.post(0, AddEntryTask.create(this, info));
    }

    synchronized void addEntry(AppInfo info) {
        AppPermission item = AppInfoConverter.PermissionItemConverter.toPermissionItem(info);
        // Replaces any entry for the same package without carrying its ops over, unlike
        // updateEntry, and the new entry is kept even if it has no ops.
        appEntries.put(item.getPkgName(), item);
        notifyAdded(item);
    }

    public void removeApp(AppInfo info) {
        ThreadUtils.post(0, RemoveEntryTask.create(this, info));
    }

    synchronized void removeEntry(AppInfo entryAppInfo) {
        // remove returns null for a package that is not cached, and the listeners are then
        // notified with null.
        notifyRemoved(appEntries.remove(entryAppInfo.getPackageName()));
    }

    public void updateApp(AppInfo entryAppInfo) {
        ThreadUtils.post(0, UpdateEntryTask.create(this, entryAppInfo));
    }

    /**
     * Replaces the entry and carries over the ops that populateFromOps or events attached to the
     * previous one.
     */
    synchronized void updateEntry(AppInfo entryAppInfo) {
        AppPermission permission = AppInfoConverter.PermissionItemConverter.toPermissionItem(entryAppInfo);
        AppPermission previous = appEntries.put(permission.getPkgName(), permission);
        // If the old entry held 3 ops, indexes 0 to 2 are copied into the new one; with no
        // previous entry the loop does not run.
        for (int i = 0; previous != null && i < previous.getOpCount(); i++) {
            permission.addOp(previous.getOps().valueAt(i));
        }
        notifyUpdated(permission);
    }

    public void addListener(AppInfoListener<AppPermission> listener) {
        // Null is rejected at once and a listener that is already present is not added again, so
        // each listener hears about each change once.
        if (listener == null) {
            throw new NullPointerException();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppInfoListener<AppPermission> listener) {
        listeners.remove(listener);
    }

    private void notifyAdded(AppPermission entry) {
        // Runs on the caller's thread while it holds the model's lock, since addEntry, removeEntry
        // and updateEntry are all synchronized.
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onAdded(entry);
        }
    }

    private void notifyRemoved(AppPermission entry) {
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onRemoved(entry);
        }
    }

    private void notifyUpdated(AppPermission entry) {
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onUpdated(entry);
        }
    }

    // Blocks until the initial load has finished
    private void awaitInit() {
        Logger.log("PermissionModel", " isDataInited=" + initialized.get());
        // Once initialized is true the latch is skipped; an interrupted wait only logs and
        // returns, so the caller reads whatever the maps hold at that moment.
        if (!initialized.get()) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("PermissionModel", " e=" + e);
            }
        }
    }

    private void loadEntries(List<AppPermission> infos) {
        Logger.log("PermissionModel", "infos size=" + infos.size());
        // Clearing first makes the load start from the converted list alone.
        appEntries.clear();
        for (AppPermission info : infos) {
            if (info != null) {
                appEntries.put(info.getPkgName(), info);
            }
        }
        // Ops must be attached before retainActiveEntries, which drops every app that has no op.
        populateFromOps();
        retainActiveEntries();
        // The flag is set before the latch opens, so any getter that sees it true skips the wait.
        initialized.set(true);
        initLatch.countDown();
    }

    @Override
    public void onAdded(AppInfo entryAppInfo) {
        // AppInfoManager callbacks are not applied here but replayed through the posting methods,
        // so each change reaches the cache through a task on queue 0.
        addApp(entryAppInfo);
    }

    @Override
    public void onRemoved(AppInfo entryAppInfo) {
        removeApp(entryAppInfo);
    }

    @Override
    public void onUpdated(AppInfo entryAppInfo) {
        updateApp(entryAppInfo);
    }

    // Keeps only apps that have at least one op
    private void retainActiveEntries() {
        // With three apps holding 2, 0 and 5 ops, the new map keeps the first and third; the field
        // is pointed at the new map rather than the old map being edited.
        ArrayMap<String, AppPermission> activeApps = new ArrayMap<>(appEntries.size());
        for (AppPermission app : appEntries.values()) {
            if (app != null && app.getOpCount() > 0) {
                activeApps.put(app.getPkgName(), app);
            }
        }
        appEntries = activeApps;
    }

    private void populateFromOps() {
        AbstractPermissionsManager manager = PermissionsManager.getInstance();
        List<AbstractPermissionsManager.PackageOps> packageOpsList = manager.getPackagesForOps(null);
        // Each PackageOps carries a package name and its op entries; ops with an empty label and
        // packages without a cached entry add nothing to either map.
        if (null != packageOpsList) {
            for (AbstractPermissionsManager.PackageOps packageOps : packageOpsList) {
                if (null != packageOps.mEntries && packageOps.mEntries.size() > 0) {
                    for (AbstractPermissionsManager.OpEntry opEntry : packageOps.mEntries) {
                        if (null != opEntry) {
                            String label = PermissionsManager.getOpLabel(opEntry.mOp);
                            if (!TextUtils.isEmpty(label)) {
                                String desc = PermissionsManager.getOpDescription(opEntry.mOp);
                                // The fine location mode is queried separately for the package
                                if (opEntry.mOp == PermissionsManager.opFromName("FINE_LOCATION")) {
                                    // The queried mode overwrites mMode on the manager's entry, so
                                    // the app's op and the group both record it.
                                    opEntry.mMode = manager.getOpMode(opEntry.mOp, packageOps.mPackageName);
                                }
                                AppPermission entry = appEntries.get(packageOps.mPackageName);
                                if (null != entry) {
                                    entry = appEntries.get(packageOps.mPackageName);
                                    entry.addOp(new AppPermission.OpEntry(opEntry.mOp,
                                            opEntry.mMode,
                                            label, desc));
                                    appEntries.put(packageOps.mPackageName, entry);

                                    // There is one group per op code. Its label, description and
                                    // op code are rewritten with the same op's data on every
                                    // merge.
                                    OpGroup opGroup = opGroups.get(opEntry.mOp);
                                    if (null == opGroup) {
                                        opGroup = new OpGroup();
                                    }
                                    opGroup.mergeApp(new OpGroup.PackageMode(opEntry.mMode, packageOps.mPackageName));
                                    opGroup.setLabel(label);
                                    opGroup.setDesc(desc);
                                    opGroup.setOp(opEntry.mOp);
                                    opGroups.put(opEntry.mOp, opGroup);
                                }
                            }

                        }
                    }
                }

            }
        }
    }

    @Override
    public void onEvent(int type, String pkgName, AppPermission.OpEntry opEntry) {
        // Unlike populateFromOps, no group is created here: for an op code without a group only
        // the app's entry changes, and for an uncached package only the group changes.
        AppPermission entry = appEntries.get(pkgName);
        if (null != entry) {
            entry.addOp(new AppPermission.OpEntry(opEntry));
        }
        OpGroup opGroup = opGroups.get(opEntry.getOp());
        if (null != opGroup) {
            opGroup.mergeApp(new OpGroup.PackageMode(opEntry.getMode(), pkgName));
        }
    }

    public boolean isInitialized() {
        // Reads the flag without waiting, unlike the getters, which block in awaitInit.
        return initialized.get();
    }
}
