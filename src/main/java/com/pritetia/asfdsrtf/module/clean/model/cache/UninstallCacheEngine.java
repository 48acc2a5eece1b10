/*
 * Offers uninstall-residue streams with the same shape as the other engines. Loading emits only
 * the UNINSTALL_RESIDUE_CACHE header and completes without reading the supplied map. Deleting
 * echoes back an item of that type without touching storage.
 */
package com.pritetia.asfdsrtf.module.clean.model.cache;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

import java.util.Map;

public class UninstallCacheEngine {

    public static Flowable<CacheItemInfo> loadUninstallCache(Map<String, AppInfo> cacheAppInfos) {
        return Flowable.create(emitter -> {
            Logger.log("UninstallCacheEngine", " thread=" + Thread.currentThread().getName());
            // The header is the only item, so subscribers get this type's entry and then
            // completion.
            emitter.onNext(CacheItemInfo.cacheByType.get(CacheType.UNINSTALL_RESIDUE_CACHE));
                Logger.log("UninstallCacheEngine", " emitter onComplete ");
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    public static Flowable<CacheItemInfo> deleteUninstallCache(final CacheItemInfo infoItem) {
        return Flowable.create(emitter -> {
            // Other types complete with no item. A matching item is echoed back unchanged, and no
            // file or process is touched.
            if (infoItem.cacheType == CacheType.UNINSTALL_RESIDUE_CACHE) {
                Logger.log("UninstallCacheEngine", " iteminfo=" + infoItem);
                emitter.onNext(infoItem);
            }
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }
}
