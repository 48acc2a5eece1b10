/*
 * Loads the saved traffic plan of one type through the repository and blocks for its first
 * emission in the background task.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * 读取流量套餐, 参数为套餐类型(1 移动网络, 2 Wi-Fi)
 */
public class PackageInfoQueryUseCase extends UseCase<Integer, TrafficPackageInfoEntity> {
    @Override
    protected TrafficPackageInfoEntity run(Integer type) {
        // The Integer is unboxed for getPackageInfo, so a null type throws and the callback
        // receives null.
        return TrafficInfoRepositoryImpl.getInstance().getPackageInfo(type).blockingFirst();
    }
}
