/*
 * Builds the period popup for the spinner row and keeps the row's description in step with two
 * traffic totals. getContentView makes one TextView per title, and a click on one closes the popup
 * and passes that option's index to the item click listener if one is set. Each setter stores one
 * total and rebuilds the description from both, so the text always shows the latest pair.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.component;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.module.common.view.common.SpinnerLinearItemView;

/**
 * Period spinner row of the traffic pages. Its popup lists "today" (position 0) and "this month"
 * (position 1); the row also shows the period's mobile and Wi-Fi totals.
 */
public class TrafficSpinnerLinearItemView extends SpinnerLinearItemView {
    /**
     * Zero until its setter runs, so after only one total is set the other prints as zero.
     */
    private long mobileSummary;
    private long wifiSummary;

    public TrafficSpinnerLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the super constructor, before this class's fields are set.
     */
    @Override
    protected View getContentView() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(getResources().getColor(R.color.white));
        int[] titles = {R.string.traffic_summary_header_day_title, R.string.traffic_summary_header_month_title};
        // The index into titles becomes the popup position: 0 for the day title, 1 for the month
        // title.
        for (int position = 0; position < titles.length; position++) {
            TextView option = new TextView(getContext());
            option.setText(titles[position]);
            option.setTextSize(15);
            option.setTextColor(getResources().getColor(R.color.text_black));
            int padding = DensityUtils.dpToPx(10.0F);
            // The right padding is three times the others: 10 dp on the other sides, 30 dp on the
            // right.
            option.setPadding(padding, padding, padding * 3, padding);
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable.
            final int selected = position;
            option.setOnClickListener(v -> onOptionClick(v, selected));
            content.addView(option);
        }
        return content;
    }

    void onOptionClick(View view, int position) {
        // The popup closes even when no listener is set.
        popupWindow.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    public void setMobileTrafficSummary(long mobile) {
        mobileSummary = mobile;
        updateDesc();
    }

    public void setWifiTrafficSummary(long wifi) {
        wifiSummary = wifi;
        updateDesc();
    }

    private void updateDesc() {
        setDesc(getResources().getString(R.string.traffic_app_summary,
                Formatter.formatFileSize(getContext(), mobileSummary),
                Formatter.formatFileSize(getContext(), wifiSummary)));
    }
}
