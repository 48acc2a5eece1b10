/*
 * Clears the used traffic of one plan type through the repository's cleanTraffic, waiting for the
 * Boolean reply in the background task.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;

/**
 * SIM卡更换后清空该类型套餐的已用流量, 参数为套餐类型(1 移动网络, 2 Wi-Fi)
 */
public class SimUpdateUseCase extends UseCase<Integer, Boolean> {
    @Override
    protected Boolean run(Integer type) {
        return TrafficInfoRepositoryImpl.getInstance().cleanTraffic(type).blockingFirst();
    }
}
