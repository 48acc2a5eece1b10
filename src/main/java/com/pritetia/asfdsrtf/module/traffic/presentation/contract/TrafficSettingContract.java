/*
 * Contract of the auto-save settings page: the presenter binds each FunctionType to its row view,
 * keeps the edited values and asks the page for radio or time dialogs, while the page reports
 * dialog buttons and item clicks back.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract;

import android.view.View;

import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.AutoSaveSettingPresenter.FunctionType;

/**
 * 自动省流量设置页面
 */
public interface TrafficSettingContract {

    interface TrafficSettingPage extends TrafficPresenterContract.TrafficView {
        void setSwitchState(View view, Boolean isOpen);

        void showRadioDialog(FunctionType functionType, CustomRadioGroup.CustomRadioGroupListener listener);

        /**
         * Dismisses the open select dialog.
         */
        void dismissSelectDialog();

        /**
         * Unlike the radio dialog, the time dialog takes no listener from the caller.
         */
        void showTimeSelectDialog(FunctionType functionType);

        /**
         * Leaves the page for the root page.
         */
        void close();

        String[] getTrafficAlertHintTitles();

        /**
         * A select or time dialog is open.
         */
        boolean isEditing();
    }

    interface TrafficSettingPresenter extends TrafficPresenterContract.TrafficPresenter {
        void refreshAll();

        void onDialogAction(int which);

        void clearWorkingSettings();

        /**
         * Pairs a setting type with the row view that shows it.
         */
        void bindItem(FunctionType type, View view);

        <T> void updateValue(FunctionType type, T value);

        <T> T getValue(FunctionType type);

        void onItemClick(FunctionType type);

        boolean isChanged();
    }
}
