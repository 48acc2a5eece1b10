package com.pritetia.asfdsrtf.module.common.view.chart.components;

import android.graphics.Color;

import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartUtils;

/**
 * Look of the bars: the share of each slot left empty, and the value text drawn above a bar.
 */
public class BarComponent {
    private float valueTextSize = ChartUtils.dpToPx(12);
    private int valueTextColor = Color.BLACK;
    private float barSpacePercent = 0.2f;

    public void setValueTextSize(float sizeDp) {
        valueTextSize = ChartUtils.dpToPx(sizeDp);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /**
     * @param percent share (0..1) of a slot's width left between two bars
     */
    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
