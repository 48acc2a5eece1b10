/*
 * Redraws the lock time length item by calling the presenter's bindLength with the view and
 * FunctionType it was created with.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.view.View;

/**
 * Registered by bindItem for the lock length type, and run from refreshAll or after an update to
 * that type.
 */
final class LengthUpdater implements AutoSaveSettingPresenter.Updater {
    private final AutoSaveSettingPresenter presenter;
    private final View view;
    private final AutoSaveSettingPresenter.FunctionType type;

    private LengthUpdater(AutoSaveSettingPresenter presenter, View view, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.view = view;
        this.type = type;
    }

    public static AutoSaveSettingPresenter.Updater create(AutoSaveSettingPresenter presenter, View view,  AutoSaveSettingPresenter.FunctionType type) {
        return new LengthUpdater(presenter, view, type);
    }

    @Override
    public void update() {
        presenter.bindLength(view, type);
    }
}
