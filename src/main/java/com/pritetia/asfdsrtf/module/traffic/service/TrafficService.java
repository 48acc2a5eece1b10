package com.pritetia.asfdsrtf.module.traffic.service;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

/**
 * Storage of the traffic service: per-app rows, data plans and their used counters, and the
 * data-saving settings. Plan types are 1 (mobile) and 2 (WiFi).
 */
public interface TrafficService {

    List<TrafficInfoEntity> getTrafficInfoByTime(long start, long end);

    List<TrafficInfoEntity> getTrafficInfoByPackage(String packageName, int trafficType);

    void saveTrafficInfo(TrafficInfoEntity info);

    /**
     * Deletes rows older than the plan cycle that starts month cycles from now (negative: back).
     */
    void clearExpiredTrafficInfo(int month, int trafficType);

    void saveTrafficPackageInfo(TrafficPackageInfoEntity info);

    TrafficPackageInfoEntity getTrafficPackageInfo(int trafficType);

    void clearTrafficPackageInfo(int trafficType);

    long getUsedTrafficByType(int trafficType);

    /**
     * Adds new traffic (deltas, in bytes) to the used counters of both plans.
     */
    void updateUsedTraffic(long mobileTraffic, long wifiTraffic);

    long getTotalTrafficByType(int trafficType);

    void saveAutoSaveSetting(AutoSaveSettingInfoEntity info);

    AutoSaveSettingInfoEntity getAutoSaveSetting();

    void closeDatabase();
}
