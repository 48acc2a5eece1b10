/*
 * Redraws one hint item by calling the presenter's bindHint with the view and FunctionType it was
 * created with.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.view.View;

/**
 * Registered by bindItem for the hint type, and run from refreshAll or after an update to that
 * type.
 */
final class HintUpdater implements AutoSaveSettingPresenter.Updater {
    private final AutoSaveSettingPresenter presenter;
    private final View view;
    private final AutoSaveSettingPresenter.FunctionType type;

    private HintUpdater(AutoSaveSettingPresenter presenter, View view, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.view = view;
        this.type = type;
    }

    public static AutoSaveSettingPresenter.Updater create(AutoSaveSettingPresenter presenter, View view,  AutoSaveSettingPresenter.FunctionType type) {
        return new HintUpdater(presenter, view, type);
    }

    @Override
    public void update() {
        presenter.bindHint(view, type);
    }
}
