/*
 * View side of the data-plan settings page: it shows the plan of the chosen type, returns the
 * values typed in as an entity, and can close itself.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage;

import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * 流量套餐设置页面
 */
public interface TrafficPackageView extends TrafficPresenterContract.TrafficView {
    /**
     * Leaves the page for the root page.
     */
    void close();

    void showTrafficPackage(int currentType);

    TrafficPackageInfoEntity getTrafficPkgInfoFromView();
}
