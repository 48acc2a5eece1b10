/*
 * Click listener that routes a click to onAutoSaveDescClick on the TrafficMonitorHeaderView it was
 * built with. The constructor is private, so create is the only way to obtain one.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.view.View;

final class TrafficMonitorHeaderClickListener implements View.OnClickListener {

    private final TrafficMonitorHeaderView view;

    private TrafficMonitorHeaderClickListener(TrafficMonitorHeaderView headerView) {
        view = headerView;
    }

    public static View.OnClickListener create(TrafficMonitorHeaderView headerView) {
        return new TrafficMonitorHeaderClickListener(headerView);
    }

    @Override
    public void onClick(View clickedView) {
        view.onAutoSaveDescClick(clickedView);
    }
}
