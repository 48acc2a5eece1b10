package com.pritetia.asfdsrtf.base.task;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * The subscriber that the runners feed: a runner subscribes it to its Flowable
 * ({@code flowable.subscribe(task)}) and the task hears onStart(), one onResult(T) per item and
 * onFinish() at the end. Callbacks arrive on whatever thread the runner delivers them.
 * BackgroundTask(false) requests nothing by itself: onStart() then pulls items with request(n).
 * dispose() cancels the run.
 */
public class BackgroundTask<T> extends ResourceSubscriber<T> {

    private final boolean autoRequest;

    public BackgroundTask() {
        this(true);
    }

    public BackgroundTask(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }

    @Override
    protected void onStart() {
        if (autoRequest) {
            request(Long.MAX_VALUE);
        }
    }

    public void onResult(T result) {
    }

    public void onFinish() {
    }

    @Override
    public final void onNext(T t) {
        onResult(t);
    }

    /**
     * A failed run ends like a finished one, so the caller's screen does not wait for ever.
     */
    @Override
    public final void onError(Throwable t) {
        onFinish();
    }

    @Override
    public final void onComplete() {
        onFinish();
    }
}
