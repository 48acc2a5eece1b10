/*
 * Redraws one on/off item by calling the presenter's bindSwitch with the view and FunctionType it
 * was created with.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.view.View;

/**
 * Shared by all six switch types; each bound switch gets its own instance, keyed by its type in
 * the presenter.
 */
final class SwitchUpdater implements AutoSaveSettingPresenter.Updater {
    private final AutoSaveSettingPresenter presenter;
    private final View view;
    private final AutoSaveSettingPresenter.FunctionType type;

    private SwitchUpdater(AutoSaveSettingPresenter presenter, View view, AutoSaveSettingPresenter.FunctionType type) {
        this.presenter = presenter;
        this.view = view;
        this.type = type;
    }

    public static AutoSaveSettingPresenter.Updater create(AutoSaveSettingPresenter presenter, View view,  AutoSaveSettingPresenter.FunctionType type) {
        return new SwitchUpdater(presenter, view, type);
    }

    @Override
    public void update() {
        presenter.bindSwitch(view, type);
    }
}
