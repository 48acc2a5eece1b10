/*
 * Forwards a spinner item selection to updateTitle on the TrafficMonitorView given to create,
 * passing both the clicked view and its position. The private constructor leaves create as the
 * only way to build one.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.view.View;

import com.pritetia.asfdsrtf.module.common.view.common.SpinnerLinearItemView;

final class SpinnerClickFactory implements SpinnerLinearItemView.OnItemClickListener {

    private final TrafficMonitorView view;

    private SpinnerClickFactory(TrafficMonitorView monitorView) {
        view = monitorView;
    }

    public static SpinnerLinearItemView.OnItemClickListener create(
            TrafficMonitorView monitorView) {
        return new SpinnerClickFactory(monitorView);
    }

    @Override
    public void onItemClick(View clickedView, int position) {
        view.updateTitle(clickedView, position);
    }
}
