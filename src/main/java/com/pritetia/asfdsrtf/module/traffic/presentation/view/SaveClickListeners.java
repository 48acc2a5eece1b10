/*
 * Save button of the unsaved-changes dialog: forwards to onConfirmSave on the TrafficSettingView
 * it was created for. Only create builds instances.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.DialogInterface;

final class SaveClickListeners implements DialogInterface.OnClickListener {

    private final TrafficSettingView view;

    private SaveClickListeners(TrafficSettingView settingView) {
        view = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView) {
        return new SaveClickListeners(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.onConfirmSave(dialog, which);
    }
}
