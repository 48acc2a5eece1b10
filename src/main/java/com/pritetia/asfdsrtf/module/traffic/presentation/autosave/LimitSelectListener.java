/*
 * Passes the index picked in the traffic limit dialog to the presenter's selectLimit, together
 * with the FunctionType given at creation.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;

/**
 * The presenter turns the index into a percentage, 50 plus ten per step, so index 2 stores 70.
 */
final class LimitSelectListener implements CustomRadioGroup.CustomRadioGroupListener {
    private final AutoSaveSettingPresenter presenter;
    private final AutoSaveSettingPresenter.FunctionType type;

    private LimitSelectListener(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.type = type;
    }

    public static CustomRadioGroup.CustomRadioGroupListener create(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        return new LimitSelectListener(presenter, type);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int which) {
        presenter.selectLimit(type, which);
    }
}
