/*
 * Don't-save button of the unsaved-changes dialog: forwards to onConfirmExit on the
 * TrafficSettingView it was created for. Only create builds instances.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.DialogInterface;

final class CancelClickListeners implements DialogInterface.OnClickListener {

    private final TrafficSettingView view;

    private CancelClickListeners(TrafficSettingView settingView) {
        view = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView) {
        return new CancelClickListeners(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.onConfirmExit(dialog, which);
    }
}
