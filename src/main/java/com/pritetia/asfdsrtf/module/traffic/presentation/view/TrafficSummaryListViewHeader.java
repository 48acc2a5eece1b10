/*
 * Builds the header of the traffic summary list: a spinner row whose title shows day or month
 * totals, with wifi and mobile switch labels placed at its right. Children are wired in
 * onFinishInflate, after the XML child app_traffic_summary_title exists, so every public setter
 * assumes inflation has finished. Switch taps are forwarded to an optional
 * AllTrafficSwitcherListener. The owner pushes totals, titles and each switch's enabled look back
 * in through the setters.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.SpinnerLinearItemView;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.TrafficComponentManager;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.TrafficSpinnerLinearItemView;

public class TrafficSummaryListViewHeader extends LinearLayout {

    private LayoutInflater inflater;
    private TextView wifiSwitcher;
    private TextView mobileSwitcher;
    private int disabledTextColor;
    private int enabledTextColor;
    private FrameLayout.LayoutParams layoutParams;
    private TrafficSpinnerLinearItemView spinnerItem;

    private AllTrafficSwitcherListener switcherListener;

    /**
     * Icons are fetched from the shared component manager when the header is constructed. Wifi
     * uses indices 1 and 0 and mobile uses 3 and 2, for disabled and enabled respectively.
     */
    private Drawable wifiDisabledIcon = TrafficComponentManager.getInstance().getIcon(1);
    private Drawable wifiEnabledIcon = TrafficComponentManager.getInstance().getIcon(0);
    private Drawable mobileDisabledIcon = TrafficComponentManager.getInstance().getIcon(3);
    private Drawable mobileEnabledIcon = TrafficComponentManager.getInstance().getIcon(2);

    /**
     * Receives taps on the two switch labels. The header only reports the tap; it does not change
     * the switch look itself.
     */
    public interface AllTrafficSwitcherListener {
        public void onWifiSwitcherClick();

        public void onMobileSwitcherClick();
    }

    public TrafficSummaryListViewHeader(Context context) {
        this(context, null);
    }

    public TrafficSummaryListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The text colours are read right after initViews, so they stay 0 until this point. The
        // enable setters rely on them being set.
        initViews();

        disabledTextColor = getResources().getColor(R.color.text_gray);
        enabledTextColor = getResources().getColor(R.color.text_common);
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // The switcher layout is inflated without a parent and later handed to the spinner row as
        // its custom view.
        View allTrafficSwitcher = inflater.inflate(R.layout.traffic_allapps_net_switcher_layout, null);

        mobileSwitcher = (TextView) allTrafficSwitcher.findViewById(R.id.allapps_traffic_mobile_switcher_tx);
        wifiSwitcher = (TextView) allTrafficSwitcher.findViewById(R.id.allapps_traffic_wifi_switcher_tx);
        wifiSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener means taps are ignored until setOnAllTrafficSwitcherListener is
                // called.
                if (switcherListener != null) {
                    switcherListener.onWifiSwitcherClick();
                }
            }
        });
        mobileSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switcherListener != null) {
                    switcherListener.onMobileSwitcherClick();
                }
            }
        });

        // Unlike the switcher labels, the spinner row comes from this header's own inflated
        // children.
        spinnerItem = (TrafficSpinnerLinearItemView)findViewById(R.id.app_traffic_summary_title);
        spinnerItem.setPaddingRight(0);
        // The switchers take only the width they need, fill the row's height, and sit at the right
        // edge, centred vertically.
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        spinnerItem.setCustomView(allTrafficSwitcher, layoutParams);
        // Summary type 0 selects the day title; any other value selects the month title.
        if (AppSettings.getInstance().getAllAppsConsumeSummaryType() == 0) {
            spinnerItem.setTitle(getResources().getString(
                    R.string.traffic_summary_header_day_title));
        } else {
            spinnerItem.setTitle(getResources().getString(
                    R.string.traffic_summary_header_month_title));
        }
        // Totals start at zero until the owner supplies real values.
        setTrafficSummary(0,0);
    }
    /**
     * Set the item click listener of the spinner item view.
     */
    public void setSpinnerOnItemClickListener(SpinnerLinearItemView.OnItemClickListener listener){
        spinnerItem.setOnItemClickListener(listener);
    }

    /**
     * Set the title of this spinner item view.
     */
    public void setTitle(String title){
        spinnerItem.setTitle(title);
    }
    /**
     * Set the text color and icon of the mobile switcher to its enabled or disabled look.
     *
     * @param enable True if mobile networking is allowed, false otherwise.
     */
    public void setMobileSwitcherEnable(boolean enable) {
        mobileSwitcher.setTextColor(enable ? enabledTextColor : disabledTextColor);
        mobileSwitcher.setCompoundDrawablesWithIntrinsicBounds(null,
                enable ? mobileEnabledIcon : mobileDisabledIcon, null, null);
    }

    /**
     * Set the text color and icon of the wifi switcher to its enabled or disabled look.
     *
     * @param enable True if wifi networking is allowed, false otherwise.
     */
    public void setWifiSwitcherEnable(boolean enable) {
        wifiSwitcher.setTextColor(enable ? enabledTextColor : disabledTextColor);
        wifiSwitcher.setCompoundDrawablesWithIntrinsicBounds(null,
                enable ? wifiEnabledIcon : wifiDisabledIcon, null, null);
    }

    /**
     * Both totals are passed straight to the spinner row, which shows them.
     */
    public void setTrafficSummary(long wifiSummary, long mobileSummary) {
        spinnerItem.setWifiTrafficSummary(wifiSummary);
        spinnerItem.setMobileTrafficSummary(mobileSummary);
    }

    public void setOnAllTrafficSwitcherListener(AllTrafficSwitcherListener listener){
        switcherListener = listener;
    }
}
