/*
 * Runs the media cache scan on an io thread and delivers its items to the task on the main thread,
 * buffering those the task has not yet requested.
 */
package com.pritetia.asfdsrtf.module.clean.model;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.clean.model.cache.MediaCacheEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 类说明：后台深度扫描（视频、音频），结果在主线程交给 task，最后 onComplete
 */
public class DeepCacheScanner {

    private BackgroundTask task;

    public void execute(BackgroundTask task, Object param) {
        this.task = task;
        MediaCacheEngine.loadMediaCache()
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    /**
     * Does nothing before the first execute; afterwards it disposes only the latest task.
     */
    public void cancel() {
        if (task != null) {
            task.dispose();
        }
    }
}
