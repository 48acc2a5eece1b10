/*
 * Deletes the chosen cache items in turn on an io thread and hands what each deletion emits to the
 * task on the main thread.
 */
package com.pritetia.asfdsrtf.module.clean.model;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.clean.model.cache.MediaCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 类说明：删除详情页选中的文件，全部删除后在主线程回调 task
 */
public class CacheCleaner {

    public void clean(BackgroundTask<CacheItemInfo> task, List<CacheItemInfo> items) {
        // concatMap starts each deletion after the previous one completes, keeping list order; an
        // empty list only completes.
        Flowable.fromIterable(items)
                .concatMap(MediaCacheEngine::deleteMediaCache)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }
}
