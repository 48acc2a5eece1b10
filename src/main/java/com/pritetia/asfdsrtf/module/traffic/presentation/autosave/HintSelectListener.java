/*
 * Passes the index picked in the hint radio dialog to the presenter's selectHint, together with
 * the FunctionType given at creation.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;

/**
 * Created by onItemClick when the hint item is clicked; the presenter turns the index into a
 * 1-based value and closes the dialog.
 */
final class HintSelectListener implements CustomRadioGroup.CustomRadioGroupListener {
    private final AutoSaveSettingPresenter presenter;
    private final AutoSaveSettingPresenter.FunctionType type;

    private HintSelectListener(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.type = type;
    }

    public static CustomRadioGroup.CustomRadioGroupListener create(AutoSaveSettingPresenter presenter, AutoSaveSettingPresenter.FunctionType type) {
        return new HintSelectListener(presenter, type);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int which) {
        presenter.selectHint(type, which);
    }
}
