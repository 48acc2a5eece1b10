/*
 * Redraws a start or end time item by calling the presenter's bindText with the view and
 * FunctionType it was created with.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.view.View;

/**
 * Used for both time types; each bound time view gets its own instance, keyed by its type in the
 * presenter.
 */
final class TimeTextUpdater implements AutoSaveSettingPresenter.Updater {
    private final AutoSaveSettingPresenter presenter;
    private final View view;
    private final AutoSaveSettingPresenter.FunctionType type;

    private TimeTextUpdater(AutoSaveSettingPresenter presenter, View view, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.view = view;
        this.type = type;
    }

    public static AutoSaveSettingPresenter.Updater create(AutoSaveSettingPresenter presenter, View view,  AutoSaveSettingPresenter.FunctionType type) {
        return new TimeTextUpdater(presenter, view, type);
    }

    @Override
    public void update() {
        presenter.bindText(view, type);
    }
}
