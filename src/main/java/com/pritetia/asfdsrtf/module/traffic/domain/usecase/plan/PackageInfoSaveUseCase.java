/*
 * Saves a traffic plan through the repository and returns its Boolean reply to the UseCase
 * callback.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * 保存流量套餐
 */
public class PackageInfoSaveUseCase extends UseCase<TrafficPackageInfoEntity, Boolean> {
    @Override
    protected Boolean run(TrafficPackageInfoEntity info) {
        // Blocks for the first reply. A stream that is empty or fails reaches the callback as
        // null.
        return TrafficInfoRepositoryImpl.getInstance().savePackageInfo(info).blockingFirst();
    }
}
