/*
 * Presenter contract of the data-plan settings page: it loads a plan per type, saves the plan the
 * page hands it, and reports unsaved edits.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage;

import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * 流量套餐设置Presenter
 */
public interface TrafficPackageContract extends TrafficPresenterContract.TrafficPresenter {
    boolean isChanged();

    void save(TrafficPackageInfoEntity info);

    TrafficPackageInfoEntity getPackageInfo(int packageType);
}
