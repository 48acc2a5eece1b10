/*
 * Sends each traffic-service call to one of three singletons. Per-app usage records go to the
 * SQLite helper, plan figures and used or total counters go to the plan store, and the automatic
 * settings go to the settings store. Nothing is held here: every call fetches its singleton again,
 * so a helper reset by closeDatabase is rebuilt on the next database call. Plan reads, clears and
 * counter reads first check that the type is 1 or 2.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data;

import com.pritetia.asfdsrtf.module.traffic.service.TrafficService;
import com.pritetia.asfdsrtf.module.traffic.service.data.storage.AutoSaveSettingStore;
import com.pritetia.asfdsrtf.module.traffic.service.data.storage.TrafficDbHelper;
import com.pritetia.asfdsrtf.module.traffic.service.data.storage.TrafficPackageStore;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

public class TrafficServiceImpl implements TrafficService {
    @Override
    public List<TrafficInfoEntity> getTrafficInfoByTime(long start, long end) {
        return TrafficDbHelper.getInstance().queryTrafficInfoByTime(start, end);
    }

    @Override
    public List<TrafficInfoEntity> getTrafficInfoByPackage(String packageName, int trafficType) {
        // The type here selects a display range, not a plan, so it is not checked here; an empty
        // package name or an unsupported range type gives null rather than a list.
        return TrafficDbHelper.getInstance().queryTrafficInfoByPackage(packageName, trafficType);
    }

    @Override
    public void saveTrafficInfo(TrafficInfoEntity info) {
        TrafficDbHelper.getInstance().saveTrafficInfo(info);
    }

    @Override
    public void clearExpiredTrafficInfo(int month, int trafficType) {
        // There is no type check here, but the plan store throws IllegalArgumentException for any
        // type other than 1 or 2 when it computes the boundary; month moves that boundary by whole
        // months.
        TrafficDbHelper.getInstance().deleteExpiredTraffic(month, trafficType);
    }

    @Override
    public void saveTrafficPackageInfo(TrafficPackageInfoEntity info) {
        // Saving a plan also recounts its used bytes for the current cycle from the database, so
        // this call reads the database as well.
        TrafficPackageStore.getInstance().setTrafficPackageInfo(info);
    }

    @Override
    public TrafficPackageInfoEntity getTrafficPackageInfo(int trafficType) {
        checkTrafficType(trafficType);
        return TrafficPackageStore.getInstance().getTrafficPackageInfo(trafficType);
    }

    @Override
    public void clearTrafficPackageInfo(int trafficType) {
        checkTrafficType(trafficType);
        TrafficPackageStore.getInstance().clearTrafficPackageInfoByType(trafficType);
    }

    @Override
    public long getUsedTrafficByType(int trafficType) {
        checkTrafficType(trafficType);
        return TrafficPackageStore.getInstance().getUsedTrafficByType(trafficType);
    }

    @Override
    public void updateUsedTraffic(long mobileTraffic, long wifiTraffic) {
        TrafficPackageStore.getInstance().updateUsedTraffic(mobileTraffic, wifiTraffic);
    }

    @Override
    public long getTotalTrafficByType(int trafficType) {
        checkTrafficType(trafficType);
        return TrafficPackageStore.getInstance().getTotalTrafficByType(trafficType);
    }

    @Override
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity info) {
        AutoSaveSettingStore.getInstance().saveAutoSaveSetting(info);
    }

    @Override
    public AutoSaveSettingInfoEntity getAutoSaveSetting() {
        return AutoSaveSettingStore.getInstance().readAutoSaveSetting();
    }

    /**
     * Rejects every type except 1 and 2 with an IllegalArgumentException before a plan call
     * reaches the store.
     */
    private void checkTrafficType(int trafficType) {
        // 1: 移动流量, 2: WIFI
        if (trafficType != 1
                && trafficType != 2) {
            throw new IllegalArgumentException("The type must be one of " +
                    "TrafficPackageType");
        }
    }

    @Override
    public void closeDatabase() {
        // Closing also resets the helper's singleton, so the next call that needs the database
        // builds a new helper.
        TrafficDbHelper.getInstance().close();
    }

}
