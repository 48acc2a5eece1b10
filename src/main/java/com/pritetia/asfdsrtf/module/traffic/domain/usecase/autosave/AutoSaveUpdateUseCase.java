/*
 * Switches the auto-save service on or off through the repository and passes the Boolean reply to
 * the callback.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.autosave;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;

/**
 * 打开或关闭自动省流量服务
 */
public class AutoSaveUpdateUseCase extends UseCase<Boolean, Boolean> {
    @Override
    protected Boolean run(Boolean enabled) {
        // A null argument throws when unboxed, and execute reports that as a null result.
        return TrafficInfoRepositoryImpl.getInstance().setAutoSaveEnabled(enabled).blockingFirst();
    }
}
