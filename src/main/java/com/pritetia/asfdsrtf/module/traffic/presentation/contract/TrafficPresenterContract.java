package com.pritetia.asfdsrtf.module.traffic.presentation.contract;

import android.content.Context;

import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;

/**
 * 流量页面与Fragment、页面与Presenter之间的公共约定
 */
public interface TrafficPresenterContract {

    /**
     * One page of TrafficMonitorActivity, driven by its TrafficFragment.
     */
    interface TrafficView {
        void setNavigateFragmentListener(NavigateFragmentListener navigateListener);

        boolean interceptBack();

        boolean isDetached();

        Context getContext();

        /**
         * The page became visible (first display or shown again after being hidden).
         */
        default void onShow() {
        }

        default void onHide() {
        }

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onDestroy();

        void onRefresh();

        void onDataChanged();
    }

    interface TrafficPresenter {
        /**
         * Called each time the page is shown.
         */
        void onCreate();

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onDestroy();

        void onRefresh();

        void onDataChanged();
    }
}
