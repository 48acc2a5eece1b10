package com.pritetia.asfdsrtf.module.traffic.presentation.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Formatter;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

/**
 * One app row of the traffic list: icon, name, its mobile and Wi-Fi traffic as description, and
 * under it a bar whose length is the row's weight (its traffic against the largest row's).
 */
public class AppTrafficSummaryView extends LinearItemView {
    private long mobileSummary;
    private long wifiSummary;
    private float weight;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barHeight = DensityUtils.dpToPx(3.0F);

    public AppTrafficSummaryView(Context context) {
        super(context, null);
        barPaint.setColor(getResources().getColor(R.color.used_traffic_color));
    }

    public void setCustomViewEnabled(boolean enabled) {
        getCustomView().setEnabled(enabled);
    }

    public void setMobileTrafficSummary(long mobile) {
        mobileSummary = mobile;
        updateDesc();
    }

    public void setWifiTrafficSummary(long wifi) {
        wifiSummary = wifi;
        updateDesc();
    }

    /**
     * @param weight 0..1, the share of the row width the traffic bar takes
     */
    public void setWeight(float weight) {
        this.weight = weight;
        invalidate();
    }

    private void updateDesc() {
        setDesc(getResources().getString(R.string.traffic_app_summary,
                Formatter.formatFileSize(getContext(), mobileSummary),
                Formatter.formatFileSize(getContext(), wifiSummary)));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        float top = descY + descPaint.descent() + barHeight;
        canvas.drawRect(contentLeft, top, contentLeft + (contentRight - contentLeft) * weight, top + barHeight, barPaint);
    }
}
