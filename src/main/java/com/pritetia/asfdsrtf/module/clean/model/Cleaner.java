/*
 * Deletes the selected cache items in list order on an io thread, offering each item to all four
 * engines' delete methods and passing what they emit to the task on the main thread.
 */
package com.pritetia.asfdsrtf.module.clean.model;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.clean.model.cache.MediaCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.cache.ProcessCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.cache.SystemCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.cache.UninstallCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 类说明：逐个清理选中的缓存。每一项交给各引擎的删除方法，只有对应类型的引擎处理并回传该项；
 * 回传项先缓存起来，task 用 request(1) 逐个取。
 */
public class Cleaner {

    /**
     * Task of the latest execute; null before it, which cancel checks.
     */
    private BackgroundTask task;

    public void execute(BackgroundTask task, List<CacheItemInfo> items) {
        this.task = task;
        // concat subscribes to each engine only after the previous one completes, so item A goes
        // through System, Process, Uninstall, then Media before item B starts.
        Flowable.fromIterable(items)
                .concatMap(item -> Flowable.concat(SystemCacheEngine.deleteSystemCache(item),
                        ProcessCacheEngine.deleteProcessCache(item),
                        UninstallCacheEngine.deleteUninstallCache(item),
                        MediaCacheEngine.deleteMediaCache(item)))
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    public void cancel() {
        if (task != null) {
            task.dispose();
        }
    }
}
