/*
 * Scans system, process and uninstall caches together on an io thread and passes every item found,
 * plus two fixed type headers, to one task on the main thread; the task is stored for cancel.
 */
package com.pritetia.asfdsrtf.module.clean.model;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.model.cache.ProcessCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.cache.SystemCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.cache.UninstallCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 类说明：扫描缓存（系统缓存、进程、卸载残留），结果在主线程交给 task
 */
public class CacheModel {

    /**
     * Only the task of the latest execute; cancel before any execute finds null and does nothing.
     */
    private BackgroundTask task;

    /**
     * APP_CACHE 与 USELESS_APK_CACHE 没有引擎，只发出它们的类型头，让扫描列表的对应行停止转动。
     */
    public void execute(BackgroundTask task, Map<String, AppInfo> appInfos) {
        this.task = task;
        // merge subscribes to all four sources together, so items from different engines
        // interleave in arrival order; each engine has its own buffer for items the task has not
        // requested yet.
        Flowable.merge(SystemCacheEngine.loadSystemCache(appInfos).onBackpressureBuffer(),
                ProcessCacheEngine.loadProcessCache(appInfos).onBackpressureBuffer(),
                UninstallCacheEngine.loadUninstallCache(appInfos).onBackpressureBuffer(),
                Flowable.just(CacheItemInfo.cacheByType.get(CacheType.APP_CACHE),
                        CacheItemInfo.cacheByType.get(CacheType.USELESS_APK_CACHE)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    /**
     * 取消后 task 不再收到任何回调
     */
    public void cancel() {
        if (task != null) {
            task.dispose();
        }
    }
}
