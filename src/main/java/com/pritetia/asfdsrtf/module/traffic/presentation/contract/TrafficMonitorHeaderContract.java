/*
 * Contract between the traffic monitor header and its presenter: the presenter fills in plan
 * usage, the auto-save switch and the permission state, and opens the auto-save or plan settings
 * through the navigator it is given.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract;

import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;

/**
 * 流量监控页面头部(套餐用量、自动省流量开关)
 */
public interface TrafficMonitorHeaderContract {

    interface TrafficHeaderView extends TrafficPresenterContract.TrafficView {
        /**
         * The texts are CharSequence, so styled spans can be passed.
         */
        void setUsageInfo(CharSequence leaveTxt, CharSequence leaveUnit, CharSequence usedTxt);

        void setAutoSaveSwitcherStatus(boolean state);

        void setPermissionState(boolean granted);
    }

    interface TrafficHeaderContract extends TrafficPresenterContract.TrafficPresenter {
        void openAutoSaveSettings();

        void openPkgSettings();

        void setNavigator(NavigateFragmentListener navigator);

        void setAutoSave(boolean enabled);
    }
}
