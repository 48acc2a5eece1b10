/*
 * Measures each app's cache size and frees cache storage through hidden PackageManager methods
 * reached by reflection. loadSystemCache calls getPackageSizeInfo for every package in the map and
 * passes one shared PackageSizeObserver. Results arrive asynchronously on that observer. It emits
 * qualifying items and, after one callback per map entry, the SYSTEM_CACHE header and completion.
 * deleteSystemCache ignores which item was chosen and calls freeStorageAndNotify once for the
 * whole device.
 */
package com.pritetia.asfdsrtf.module.clean.model.cache;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.WarningLevel;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter.CacheItemConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

public class SystemCacheEngine {

    public static Flowable<CacheItemInfo> loadSystemCache(final Map<String, AppInfo> appInfos) {
        final PackageManager pm = CcmtApplication.getInstance().getPackageManager();
        // This lambda returns as soon as the requests are issued. Emission and completion are
        // driven by the observer callbacks, except for an empty map.
        return Flowable.create(emitter -> {
            PackageSizeObserver packageSizeObserver = new PackageSizeObserver(emitter, appInfos);
            Logger.log("SystemCacheEngine", " thread=" + Thread.currentThread().getName());
            // With no packages no callback comes, so the header and completion are sent here.
            if (appInfos.isEmpty()) {
                emitter.onNext(CacheItemInfo.cacheByType.get(CacheType.SYSTEM_CACHE));
                emitter.onComplete();
            }
            for (AppInfo appInfo : appInfos.values()) {
                try {
                    // A failed lookup or call (Android 8+ refuses it) is printed and counted as a
                    // callback without sizes, so the other packages are still queried and the
                    // stream completes.
                    Method m = PackageManager.class.getMethod(
                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    m.invoke(pm, appInfo.getPackageName(), packageSizeObserver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    packageSizeObserver.onGetStatsCompleted(null, false);
                }
            }
        }, BackpressureStrategy.DROP);
    }

    public static Flowable<CacheItemInfo> deleteSystemCache(final CacheItemInfo infoItem) {
        return Flowable.create(emitter -> {
            if (infoItem.cacheType == CacheType.SYSTEM_CACHE) {
                Logger.log("SystemCacheEngine", " iteminfo=" + infoItem);
                // freeStorage is device-wide, so the item is only echoed to confirm the request.
                freeStorage();
                emitter.onNext(infoItem);
            }
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    static void freeStorage() {
        PackageManager pm = CcmtApplication.getInstance().getPackageManager();
        IPackageDataObserver dataObserver = new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) {

            }
        };
        try {
            // Passing Long.MAX_VALUE as the requested byte count asks the system to free as much
            // cache as it can. The observer is empty, so the outcome is neither awaited nor
            // checked.
            Method m = PackageManager.class.getMethod("freeStorageAndNotify",
                    new Class[]{Long.TYPE, IPackageDataObserver.class});
            m.invoke(pm, new Object[]{Long.MAX_VALUE, dataObserver});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One instance receives every package's callback. completedCount counts those callbacks. The
     * emitter is held weakly, so once it is collected, results are dropped without error.
     */
    private static class PackageSizeObserver extends IPackageStatsObserver.Stub {
        private Map<String, AppInfo> appInfos;
        private int completedCount;
        private WeakReference<FlowableEmitter<CacheItemInfo>> callback;

        PackageSizeObserver(FlowableEmitter<CacheItemInfo> emitter, Map<String, AppInfo> appInfos) {
            this.callback = new WeakReference<>(emitter);
            this.appInfos = appInfos;
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Only caches larger than 12 * 1024 = 12288 bytes become items; an app with an
            // 8192-byte cache, or with no stats, is counted but not emitted.
            if (stats != null && stats.cacheSize > 12 * 1024) {
                String packageName = stats.packageName;
                AppInfo appInfo = appInfos.get(packageName);
                if (appInfo != null) {
                    CacheItemInfo infoItem = CacheItemConverter.toCacheItem(appInfo);
                    infoItem.size = stats.cacheSize;
                    infoItem.selected = true;
                    infoItem.collapsed = false;
                    infoItem.cacheType = CacheType.SYSTEM_CACHE;
                    infoItem.warningType = WarningLevel.SAFE;
                    if (callback.get() != null) {
                        callback.get().onNext(infoItem);
                    }
                }
            }
            // Every callback is counted, skipped ones included. With three packages in the map,
            // the header and completion follow the third callback.
            ++completedCount;
            if (completedCount == appInfos.size() && callback.get() != null) {
                Logger.log("SystemCacheEngine", " emitter onComplete ");
                callback.get().onNext(CacheItemInfo.cacheByType.get(CacheType.SYSTEM_CACHE));
                callback.get().onComplete();
            }
        }
    }
}
