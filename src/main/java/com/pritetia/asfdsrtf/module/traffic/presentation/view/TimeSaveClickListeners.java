/*
 * Positive button of the time dialog: hands the dialog's two wheels to saveSelectedTime on the
 * TrafficSettingView it was created for. Only create builds instances.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.common.view.common.WheelView;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.AutoSaveSettingPresenter;

final class TimeSaveClickListeners implements DialogInterface.OnClickListener {

    private final TrafficSettingView view;
    /**
     * Which setting the chosen time belongs to; it is passed through unchanged.
     */
    private final AutoSaveSettingPresenter.FunctionType type;
    /**
     * Holds the wheel views themselves rather than their positions, so saveSelectedTime gets the
     * wheels as they are when the button is pressed, not as they were when the listener was built.
     */
    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    private TimeSaveClickListeners(TrafficSettingView settingView, AutoSaveSettingPresenter.FunctionType type,
            WheelView hourWheel, WheelView minuteWheel) {
        view = settingView;
        this.type = type;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView,
            AutoSaveSettingPresenter.FunctionType type, WheelView hourWheel, WheelView minuteWheel) {
        return new TimeSaveClickListeners(settingView, type, hourWheel, minuteWheel);
    }

    /**
     * Runs on each press of the button, and each press hands over the same type and wheels again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.saveSelectedTime(type, hourWheel, minuteWheel, dialog, which);
    }
}
