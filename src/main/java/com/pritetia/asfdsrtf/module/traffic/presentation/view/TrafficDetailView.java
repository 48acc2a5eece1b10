/*
 * Shows one app's traffic detail page: its icon, name and version, its total traffic, a day or
 * month bar chart, and its mobile and wifi switches. Clicks go to a TrafficChartPresenter built in
 * a field initializer. The presenter calls back through this view's setters to update the
 * switches, the spinner title, the total and the chart data. After inflation, initContent looks up
 * the child views and configures the chart, and contentReady records this so that onStop only
 * forwards once setup has run. Back always navigates to the root fragment instead of leaving the
 * Activity.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.common.view.chart.data.BarChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.common.view.chart.chart.BarChart;
import com.pritetia.asfdsrtf.module.common.view.chart.components.BarComponent;
import com.pritetia.asfdsrtf.module.common.view.chart.components.Legend;
import com.pritetia.asfdsrtf.module.common.view.chart.components.XAxis;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.SpinnerLinearItemView;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficDetailContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.TrafficChartPresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.TrafficDetailSpinnerLinearItemView;

import java.util.Date;
import java.util.List;

public class TrafficDetailView extends BaseTrafficView implements LinearItemView.OnItemClickListener, SpinnerLinearItemView.OnItemClickListener, TrafficDetailContract.TrafficChartView {
    /**
     * Created during field initialization, before the constructor body runs and before any child
     * view is looked up, so every view field the presenter later calls into is still null at that
     * time.
     */
    TrafficDetailContract.TrafficChartContract presenter = new TrafficChartPresenter(TrafficDetailView.this);

    private BarChart chart;
    private SpinnerLinearItemView trafficTypeSelector;
    private LinearItemView mobileSwitch;
    private LinearItemView wifiSwitch;
    private TextView totalTrafficText;

    private TextView appNameText;
    private TextView appVersionText;
    private ImageView appIconView;
    /**
     * True once initContent has finished. onStop checks it before forwarding to the presenter.
     */
    private boolean contentReady;

    public TrafficDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSwitchChecked(int switchType, boolean isChecked) {
        // 3 is the mobile code, the same one onItemClick sends for the mobile switch. Every
        // other value, including 2, updates the wifi switch.
        if (switchType == 3) {
            mobileSwitch.setCustomViewValue(isChecked);
        } else {
            wifiSwitch.setCustomViewValue(isChecked);
        }
    }

    @Override
    public void setSpinnerTitle(int spinnerType) {
        // A spinner type whose 0xf0 bits are all zero means the day view. Any other value, such as
        // 0x10, selects the month title. setBarchartData applies the same test.
        int resId = (spinnerType & 0xf0) == 0 ? R.string.traffic_summary_header_day_title
                : R.string.traffic_summary_header_month_title;
        trafficTypeSelector.setTitle(getResources().getString(resId));
        ViewUtils.invalidateView(trafficTypeSelector);
    }

    @Override
    public void setTotalTraffic(float totalTraffic) {
        totalTrafficText.setText(PermissionHelper.formatTraffic(totalTraffic));
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    @Override
    public void showAppInfo(TrafficAppItem appInfo) {
        appIconView.setImageDrawable(appInfo.getIcon());
        appNameText.setText(appInfo.getAppName());
        appVersionText.setText(appInfo.getVersionName());
        mobileSwitch.setCustomViewValue(appInfo.isMobileEnabled());
        wifiSwitch.setCustomViewValue(appInfo.isWifiEnabled());
    }

    @Override
    public void setBarchartData(List<ChartEntry> data) {
        Logger.log("AppTrafficDetailView", " updateBarChartData result=" + data);
        // If the chart already holds data with entries, that object is reused: its entries and
        // type are replaced and the chart is asked to redraw and lay out again. Otherwise, as on
        // the first load or when the previous set was empty, a new BarChartData is built and set
        // on the chart.
        BarChartData barData = (BarChartData) chart.getData();
        int spinnerType = presenter.getSpinnerType();
        if (barData != null && barData.getEntryCount() > 0) {
            barData.setEntries(data);
            barData.setDataType(spinnerType);
            chart.notifyDataSetChanged();
            chart.requestLayout();
        } else {
            barData = new BarChartData(data);
            barData.setDataType(spinnerType);
            chart.setData(barData);
        }

        XAxis xAxis = chart.getXAxis();
        // The bar for the current time is highlighted. In day mode the index is the current hour
        // (0 to 23). In month mode it is the day of the month minus one, so the 15th gives index
        // 14. Null or empty data clears the highlight with -1 and skips the animation.
        if (data != null && data.size() > 0) {
            Date now = new Date();
            int hitghIndex = 0;
            if ((spinnerType & 0xf0) == 0) {
                hitghIndex = now.getHours();
            } else {
                hitghIndex = now.getDate() - 1;
            }
            Logger.log("AppTrafficDetailView", " updateBarChartData hightindex=" + hitghIndex);
            xAxis.setHighlightIndex(hitghIndex);
            chart.refreshHighlight();
            // 只有有有效数据时, 执行animation
            chart.playAnimation(1500);
        } else {
            xAxis.setHighlightIndex(-1);
        }
    }

    @Override
    public void onItemClick(LinearItemView linearItemView) {
        switch (linearItemView.getId()) {
            case R.id.mobile_traffic_switch:
                // The codes match setSwitchChecked: 3 for mobile, 2 for wifi. The presenter
                // reports the new state back through that method.
                presenter.toggleNetwork(3);
                break;
            case R.id.wifi_traffic_switch:
                presenter.toggleNetwork(2);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        presenter.onSpinnerChanged(position);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_consume_detail_title;
    }

    @Override
    protected void initContent() {
        initItemViews();
        initChart();
        contentReady = true;
    }

    @Override
    protected boolean handleBack() {
        // Always consumes back and shows the root fragment. navigateListener is dereferenced here,
        // so setNavigateFragmentListener must have been called first.
        navigateListener.navigateToFragment(FragmentType.ROOT_FRAGMENT);
        return true;
    }

    private void initItemViews() {
        // The view is cast to the detail spinner subclass, so the layout's selector must be of
        // that type.
        trafficTypeSelector = (TrafficDetailSpinnerLinearItemView) findViewById(R.id.traffic_type_selector);
        trafficTypeSelector.setOnItemClickListener(this);

        mobileSwitch = (LinearItemView) findViewById(R.id.mobile_traffic_switch);
        wifiSwitch = (LinearItemView) findViewById(R.id.wifi_traffic_switch);

        // Both switches share this view as their listener, and onItemClick tells them apart by
        // view id.
        mobileSwitch.setOnLiearItemClickListener(this);
        wifiSwitch.setOnLiearItemClickListener(this);

        totalTrafficText = (TextView) findViewById(R.id.app_total_traffic);
        appNameText = (TextView) findViewById(R.id.app_name);
        appVersionText = (TextView) findViewById(R.id.app_version);
        appIconView = (ImageView) findViewById(R.id.app_icon);
    }

    /**
     * Runs from initContent after inflation, so the chart and its axis, legend and bar components
     * are configured before setBarchartData can use them.
     */
    private void initChart() {
        chart = (BarChart) findViewById(R.id.traffic_detail_chart);
        configureXAxis();
        configureLegend();
        configureBarComponent();
        chart.setChartPadding(20, 10, 20, 10);
        chart.setVisiableWidth(DensityUtils.getScreenWidth());
    }

    private void configureXAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.AxisDependency.BOTTOM);
        xAxis.setAxisLineColor(getResources().getColor(R.color.barchart_xaxis_line_color));
        xAxis.setAxisLineWidth(1);
        xAxis.setLabelWidth(DensityUtils.dpToPx(60));
        xAxis.setLabelSpacing(DensityUtils.dpToPx(2));
        xAxis.setTextSize(10);
        xAxis.setLabelTextSize(10);
        xAxis.setHighlightTextSize(10);
        xAxis.setTextColor(getResources().getColor(R.color.text_black));
        xAxis.setHighlightColor(getResources().getColor(R.color.barchart_xaxis_hight_color));
    }

    private void configureLegend() {
        Legend legend = chart.getLegend();
        legend.setFormSize(5);
        legend.setTextSize(10);
        legend.setEntrySpacing(20);
        legend.setVerticalOffset(15);
        legend.setFormTextSpacing(5);

        // Labels and colors pair up by index: wifi first, mobile second.
        legend.setLabels(new String[]{getContext().getString(R.string.common_wifi), getContext().getString(R.string.common_mobile)});
        legend.setColors(new int[]{getResources().getColor(R.color.barchart_wifi_bar_color), getResources().getColor(R.color.barchart_mobile_bar_color)});
    }

    private void configureBarComponent() {
        BarComponent barComponent = chart.getBarComponent();
        barComponent.setValueTextSize(14);
        barComponent.setValueTextColor(getResources().getColor(R.color.text_black));
        barComponent.setBarSpacePercent(0.1f);
    }

    /**
     * Unlike onStop, this does not check contentReady, so the chart must already exist. Each start
     * also scrolls the chart back to its origin.
     */
    @Override
    public void onStart() {
        presenter.onStart();
        chart.scrollTo(0,0);
    }

    @Override
    public void onStop() {
        if (contentReady) {
            presenter.onStop();
        }
    }

    @Override
    public void onHide() {
        // The next show reloads the chart, for whichever app is chosen then.
        presenter.clearChart();
    }

    @Override
    public TrafficPresenterContract.TrafficPresenter getTrafficPresenter() {
        return presenter;
    }
}
