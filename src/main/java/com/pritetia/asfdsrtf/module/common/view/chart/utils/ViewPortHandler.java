package com.pritetia.asfdsrtf.module.common.view.chart.utils;

import android.graphics.RectF;

/**
 * Size of the chart view and the rectangle its bars are drawn in.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;
    private float xAxisHeight;
    private int visibleWidth;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public void setXAxisHeight(float xAxisHeight) {
        this.xAxisHeight = xAxisHeight;
    }

    public float getXAxisHeight() {
        return xAxisHeight;
    }

    /**
     * Width of the part of the chart seen on screen; the content may be wider and is scrolled.
     */
    public void setVisibleWidth(int visibleWidth) {
        this.visibleWidth = visibleWidth;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return contentRect.left;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    public float contentHeight() {
        return contentRect.height();
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
