package com.pritetia.asfdsrtf.module.common.processes.manager;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Kills packages on queue 0, one for each item the task requests, and hands the task each killed
 * package name there; the task hears onFinish after the last one.
 */
public class ProcessMonitor {

    private BackgroundTask<String> task;

    public void execute(BackgroundTask<String> task, List<String> packageNames) {
        this.task = task;
        Flowable.fromIterable(packageNames)
                .doOnNext(ProcessManager::killProcess)
                .subscribeOn(Schedulers.from(command -> ThreadUtils.post(0, command)))
                .subscribe(task);
    }

    /**
     * Does nothing before the first execute.
     */
    public void cancel() {
        if (task != null) {
            task.dispose();
        }
    }
}
