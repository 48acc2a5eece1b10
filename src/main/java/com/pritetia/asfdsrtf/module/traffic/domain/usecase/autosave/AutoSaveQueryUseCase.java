/*
 * Asks the repository whether the auto-save service is on, waiting for the first answer in the
 * background task.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.autosave;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;

/**
 * 查询自动省流量服务是否打开
 */
public class AutoSaveQueryUseCase extends UseCase<Object, Boolean> {
    @Override
    protected Boolean run(Object param) {
        // A null result means the query failed, not that the service is off.
        return TrafficInfoRepositoryImpl.getInstance().getServiceStatus().blockingFirst();
    }
}
