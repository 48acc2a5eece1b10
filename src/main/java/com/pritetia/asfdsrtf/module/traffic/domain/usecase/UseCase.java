package com.pritetia.asfdsrtf.module.traffic.domain.usecase;

import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

/**
 * Base of the traffic use cases. run() does the repository work on background queue 2 (the
 * repository blocks while it binds the service, so it must not run on the main thread); the
 * callback gets the result on the main thread, unless cancel() was called first.
 *
 * @param <P> parameter of execute
 * @param <R> result passed to UseCaseCallback.onResult
 */
public abstract class UseCase<P, R> {
    private volatile boolean cancelled;

    public void execute(final UseCaseCallback<R> callback, final P param) {
        cancelled = false;
        ThreadUtils.post(2, () -> {
            R result = null;
            try {
                result = run(param);
            } catch (RuntimeException e) {
                // A failed or empty repository call is reported as a null result.
                Logger.log("UseCase", getClass().getSimpleName() + " e=" + e);
            }
            final R finalResult = result;
            ThreadUtils.post(0, () -> {
                if (!cancelled) {
                    callback.onResult(finalResult);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }

    protected abstract R run(P param);
}
