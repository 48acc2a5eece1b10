/*
 * Turns a custom-view click on a LinearItemView into onUsageButtonClick on the held
 * TrafficMonitorView, handing over the item and its value. Only create builds instances, through
 * the private constructor.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

final class CustomViewClickFactory implements LinearItemView.OnCustomViewClickListener {

    private final TrafficMonitorView view;

    private CustomViewClickFactory(TrafficMonitorView monitorView) {
        view = monitorView;
    }

    public static LinearItemView.OnCustomViewClickListener create(
            TrafficMonitorView monitorView) {
        return new CustomViewClickFactory(monitorView);
    }

    @Override
    public void onCustomViewClick(LinearItemView item, Object value) {
        view.onUsageButtonClick(item, value);
    }
}
