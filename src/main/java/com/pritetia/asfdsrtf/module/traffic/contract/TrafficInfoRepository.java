package com.pritetia.asfdsrtf.module.traffic.contract;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

import io.reactivex.Observable;

/**
 * Traffic data as the screens read it. Each Observable binds the traffic service and calls it while
 * it is subscribed, so it must be subscribed off the main thread.
 */
public interface TrafficInfoRepository {

    Observable<List<TrafficInfoEntity>> queryTrafficInfoByTime(long startTime, long endTime);

    Observable<List<TrafficInfoEntity>> queryTrafficInfoByPkg(String pkgName, int queryType);

    Observable<Boolean> savePackageInfo(TrafficPackageInfoEntity packageInfo);

    Observable<TrafficPackageInfoEntity> getPackageInfo(int trafficType);

    /**
     * Emits {used, remaining} of the plan of the given type (1 mobile, 2 WiFi).
     */
    Observable<Long[]> getTrafficUsage(int trafficType);

    Observable<Boolean> cleanTraffic(int trafficType);

    Observable<Boolean> setAutoSaveEnabled(boolean enabled);

    Observable<Boolean> getServiceStatus();

    Observable<AutoSaveSettingInfoEntity> getAutoSaveSetting();

    Observable<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity autoSaveSetting);
}
