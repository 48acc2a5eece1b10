package com.pritetia.asfdsrtf.module.common.view.chart.components;

import android.graphics.Color;

import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The x axis: one slot per entry, labelWidth plus labelSpacing wide, with the entry's label under
 * it; the slot at the highlight index gets the highlight colour and text size. Sizes are given in
 * dp (text sizes) or pixels (label width and spacing).
 */
public class XAxis {

    public enum AxisDependency {
        BOTTOM, TOP, BOTH_SIDED
    }

    /**
     * Space in pixels between the content and the labels.
     */
    public float yOffset = ChartUtils.dpToPx(4);
    private boolean enabled = true;
    private boolean drawLabels = true;
    private AxisDependency position = AxisDependency.BOTTOM;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1;
    private float labelWidth = ChartUtils.dpToPx(30);
    private float labelSpacing;
    private float textSize = ChartUtils.dpToPx(10);
    private float labelTextSize = ChartUtils.dpToPx(10);
    private float highlightTextSize = ChartUtils.dpToPx(10);
    private int textColor = Color.BLACK;
    private int highlightColor = Color.RED;
    private int highlightIndex = -1;
    private List<String> labels = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setPosition(AxisDependency position) {
        this.position = position;
    }

    public AxisDependency getLabelPosition() {
        return position;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineWidth(float widthDp) {
        axisLineWidth = ChartUtils.dpToPx(widthDp);
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setLabelWidth(float widthPx) {
        labelWidth = widthPx;
    }

    public void setLabelSpacing(float spacingPx) {
        labelSpacing = spacingPx;
    }

    public void setTextSize(float sizeDp) {
        textSize = ChartUtils.dpToPx(sizeDp);
    }

    public void setLabelTextSize(float sizeDp) {
        labelTextSize = ChartUtils.dpToPx(sizeDp);
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public void setHighlightTextSize(float sizeDp) {
        highlightTextSize = ChartUtils.dpToPx(sizeDp);
    }

    public float getHighlightTextSize() {
        return highlightTextSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * @param index slot to highlight, -1 for none
     */
    public void setHighlightIndex(int index) {
        highlightIndex = index;
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getEntryCount() {
        return labels.size();
    }

    public float getItemWidth() {
        return labelWidth + labelSpacing;
    }

    /**
     * Left edge of slot index, measured from the content's left edge.
     */
    public float getXPixel(int index) {
        return index * getItemWidth();
    }

    public float getLabelHeight() {
        return Math.max(Math.max(textSize, labelTextSize), highlightTextSize);
    }
}
