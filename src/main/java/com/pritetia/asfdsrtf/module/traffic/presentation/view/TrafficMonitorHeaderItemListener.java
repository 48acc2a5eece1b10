/*
 * Turns a LinearItemView custom-view click into a call to onAutoSaveChanged on the owning
 * TrafficMonitorHeaderView, passing the clicked item and its value unchanged. Instances come only
 * from create.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

final class TrafficMonitorHeaderItemListener implements LinearItemView.OnCustomViewClickListener {

    private final TrafficMonitorHeaderView view;

    private TrafficMonitorHeaderItemListener(TrafficMonitorHeaderView headerView) {
        view = headerView;
    }

    public static LinearItemView.OnCustomViewClickListener create(TrafficMonitorHeaderView headerView) {
        return new TrafficMonitorHeaderItemListener(headerView);
    }

    @Override
    public void onCustomViewClick(LinearItemView item, Object value) {
        view.onAutoSaveChanged(item, value);
    }
}
