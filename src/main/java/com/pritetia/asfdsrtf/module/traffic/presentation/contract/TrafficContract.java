/*
 * Declares both sides of the app traffic monitor page, each built on the shared
 * TrafficPresenterContract types. The view side shows the per-app list, the mobile and Wi-Fi
 * totals, the switch states and the usage-access prompt. The presenter side takes the period
 * choice, the bulk and per-item network toggles, and navigation to app details and plan settings.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract;

import android.widget.CheckBox;

import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;

import java.util.Collection;

/**
 * 流量监控主页面(应用流量列表)
 */
public interface TrafficContract {

    interface TrafficMonitorView extends TrafficPresenterContract.TrafficView {
        /**
         * Shows the one-time package-setting guide once the page is laid out.
         */
        void postPackageSettingGuide();

        /**
         * Reloads the header.
         */
        void refreshHeader();

        void requestUsageAccess();

        void hideUsageAccessButton();

        void setSwitcherEnabled(boolean mobile, boolean wifi);

        void setTrafficSummary(long mobile, long wifi);

        void showAppList(Collection<TrafficAppItem> items);
    }

    interface TrafficMonitorContract extends TrafficPresenterContract.TrafficPresenter {
        void onPeriodChanged(int position);

        void toggleAllMobile();

        void toggleAllWifi();

        void openAppDetail(String pkgName);

        void onItemChecked(TrafficAppItem item, int networkType, CheckBox checkBox);

        void openPkgSettings();

        void setNavigator(NavigateFragmentListener navigator);
    }
}
