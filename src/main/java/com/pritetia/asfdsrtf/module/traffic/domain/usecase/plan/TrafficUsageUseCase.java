/*
 * Fetches the {used, remaining} pair for one plan type through the repository, blocking in
 * UseCase.execute's background task; a failed call yields null.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;

/**
 * 查询套餐流量用量, 参数为套餐类型(1 移动网络, 2 Wi-Fi), 结果为 {已用, 剩余}
 */
public class TrafficUsageUseCase extends UseCase<Integer, Long[]> {
    @Override
    protected Long[] run(Integer type) {
        return TrafficInfoRepositoryImpl.getInstance().getTrafficUsage(type).blockingFirst();
    }
}
