/*
 * Lists running processes of non-system apps as preselected cache items sized by their memory use,
 * and kills the package behind a chosen item. loadProcessCache matches ProcessManager's running
 * processes against the supplied AppInfo map, which is keyed by package name. It emits one item
 * per match, then the PROCESS_CACHE header, then completes. deleteProcessCache reacts only to
 * PROCESS_CACHE items.
 */
package com.pritetia.asfdsrtf.module.clean.model.cache;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.WarningLevel;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter.CacheItemConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.processes.entity.ProcessInfo;
import com.pritetia.asfdsrtf.module.common.processes.manager.ProcessManager;

import java.util.List;
import java.util.Map;

public class ProcessCacheEngine {

    public static Flowable<CacheItemInfo> loadProcessCache(final Map<String, AppInfo> cacheAppInfos) {
        return Flowable.create(emitter -> {
            List<ProcessInfo> processInfos = ProcessManager.getRunningProcesses();
            // A null or empty process list still leads to the header and completion below.
            if (processInfos != null && processInfos.size() > 0) {
                for (ProcessInfo processInfo : processInfos) {
                    AppInfo appInfo = cacheAppInfos.get(processInfo.getPackageName());
                    // A process is skipped when its package is missing from the map or belongs to
                    // a system app.
                    if (appInfo == null || appInfo.isSystemApp())
                        continue;
                    // Processes that report zero memory are left out. For the rest, the item built
                    // from the AppInfo has its size replaced by the memory size and is marked
                    // expanded, selected and SAFE.
                    if (processInfo.getMemorySize() > 0) {
                        CacheItemInfo cacheItemInfo = CacheItemConverter.toCacheItem(appInfo);
                        cacheItemInfo.size = processInfo.getMemorySize();
                        cacheItemInfo.cacheType = CacheType.PROCESS_CACHE;
                        cacheItemInfo.collapsed = false;
                        cacheItemInfo.selected = true;
                        cacheItemInfo.warningType = WarningLevel.SAFE;
                        emitter.onNext(cacheItemInfo);
                    }
                }
            }
            // The header follows all process items, so subscribers can treat it as the end of this
            // type.
            emitter.onNext(CacheItemInfo.cacheByType.get(CacheType.PROCESS_CACHE));
            Logger.log("ProcessCacheEngine", " emitter onComplete ");
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    public static Flowable<CacheItemInfo> deleteProcessCache(final CacheItemInfo infoItem) {
        return Flowable.create(emitter -> {
            if (infoItem.cacheType == CacheType.PROCESS_CACHE) {
                Logger.log("ProcessCacheEngine", " iteminfo=" + infoItem);
                // The kill targets the item's packageName, not a process id, and the item is
                // echoed back afterwards.
                ProcessManager.killProcess(infoItem.packageName);
                emitter.onNext(infoItem);
            }
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

}
