/*
 * Redraws the traffic limit item as a percentage by calling the presenter's bindPercent with the
 * view and FunctionType it was created with.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.view.View;

/**
 * Registered by bindItem for the limit type, and run from refreshAll or after an update to that
 * type.
 */
final class PercentUpdater implements AutoSaveSettingPresenter.Updater {
    private final AutoSaveSettingPresenter presenter;
    private final View view;
    private final AutoSaveSettingPresenter.FunctionType type;

    private PercentUpdater(AutoSaveSettingPresenter presenter, View view, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.view = view;
        this.type = type;
    }

    public static AutoSaveSettingPresenter.Updater create(AutoSaveSettingPresenter presenter, View view,  AutoSaveSettingPresenter.FunctionType type) {
        return new PercentUpdater(presenter, view, type);
    }

    @Override
    public void update() {
        presenter.bindPercent(view, type);
    }
}
