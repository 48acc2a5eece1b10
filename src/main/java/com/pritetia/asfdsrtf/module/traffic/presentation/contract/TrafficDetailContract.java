/*
 * Contract between the per-app detail page and its presenter: the presenter sets the page's
 * network switches, period title, total and bar chart, and the page passes spinner changes and
 * network toggles back.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.contract;

import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;

import java.util.List;

/**
 * 应用流量详情页面(柱状图)
 */
public interface TrafficDetailContract {

    /**
     * Extends the shared page contract, so the detail page also takes the lifecycle calls of
     * TrafficView.
     */
    interface TrafficChartView extends TrafficPresenterContract.TrafficView {
        /**
         * @param switchType 2 Wi-Fi, 3 mobile
         */
        void setSwitchChecked(int switchType, boolean checked);

        void setSpinnerTitle(int spinnerType);

        void setTotalTraffic(float totalTraffic);

        void showAppInfo(TrafficAppItem appInfo);

        void setBarchartData(List<ChartEntry> data);
    }

    interface TrafficChartContract extends TrafficPresenterContract.TrafficPresenter {
        void onSpinnerChanged(int position);

        /**
         * Flips the app's network flag of the given type (2 Wi-Fi, 3 mobile).
         */
        void toggleNetwork(int networkType);

        int getSpinnerType();

        void clearChart();
    }
}
