package com.pritetia.asfdsrtf.module.common.processes.manager;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.common.processes.entity.ProcessInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the running processes on one ThreadUtils queue and hands them, one ProcessInfo each, to a
 * task on another.
 */
public class ProcessScanner {

    private int workQueue;
    private int resultQueue;
    private BackgroundTask<ProcessInfo> task;

    public ProcessScanner(int workQueue, int resultQueue) {
        this.workQueue = workQueue;
        this.resultQueue = resultQueue;
    }

    /**
     * A scan takes no parameter; param is not read.
     */
    public void execute(BackgroundTask<ProcessInfo> task, Object param) {
        this.task = task;
        Flowable.fromCallable(ProcessManager::getRunningProcesses)
                .flatMapIterable(processes -> processes)
                .subscribeOn(Schedulers.from(command -> ThreadUtils.post(workQueue, command)))
                .observeOn(Schedulers.from(command -> ThreadUtils.post(resultQueue, command)))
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
