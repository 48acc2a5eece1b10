package com.pritetia.asfdsrtf.module.common.view.chart.components;

import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartUtils;

/**
 * Legend under the chart: a square of each colour followed by its label. It stays in place while
 * the chart content scrolls. Sizes are given in dp.
 */
public class Legend {
    private boolean enabled = true;
    private float formSize = ChartUtils.dpToPx(5);
    private float textSize = ChartUtils.dpToPx(10);
    private float entrySpacing = ChartUtils.dpToPx(20);
    private float verticalOffset = ChartUtils.dpToPx(15);
    private float formTextSpacing = ChartUtils.dpToPx(5);
    private String[] labels = new String[0];
    private int[] colors = new int[0];
    private int scrollOffset;

    public boolean isEnabled() {
        return enabled;
    }

    public void setFormSize(float sizeDp) {
        formSize = ChartUtils.dpToPx(sizeDp);
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextSize(float sizeDp) {
        textSize = ChartUtils.dpToPx(sizeDp);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setEntrySpacing(float spacingDp) {
        entrySpacing = ChartUtils.dpToPx(spacingDp);
    }

    public float getEntrySpacing() {
        return entrySpacing;
    }

    public void setVerticalOffset(float offsetDp) {
        verticalOffset = ChartUtils.dpToPx(offsetDp);
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public void setFormTextSpacing(float spacingDp) {
        formTextSpacing = ChartUtils.dpToPx(spacingDp);
    }

    public float getFormTextSpacing() {
        return formTextSpacing;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public String[] getLabels() {
        return labels;
    }

    /**
     * Colours in the order of the labels; a BarChart takes the first for Wi-Fi and the second for
     * mobile bars.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public float getNeededHeight() {
        return verticalOffset + Math.max(formSize, textSize);
    }
}
