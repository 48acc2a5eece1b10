/*
 * Passes the index picked in the lock time length dialog to the presenter's selectLength, together
 * with the FunctionType given at creation.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;

/**
 * The index goes straight into TIME_LENGTH_OPTIONS, so the dialog must offer exactly that many
 * choices in the same order.
 */
final class LengthSelectListener implements CustomRadioGroup.CustomRadioGroupListener {
    private final AutoSaveSettingPresenter presenter;
    private final AutoSaveSettingPresenter.FunctionType type;

    private LengthSelectListener(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.type = type;
    }

    public static CustomRadioGroup.CustomRadioGroupListener create(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        return new LengthSelectListener(presenter, type);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int which) {
        presenter.selectLength(type, which);
    }
}
