/*
 * setData keeps the data only so that draw can return early when it is null or has no entries. The
 * squares and labels run left to right on one baseline below the content and the x axis area. Each
 * square and label moves x right by its own width plus the spacings.
 */
package com.pritetia.asfdsrtf.module.common.view.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pritetia.asfdsrtf.module.common.view.chart.components.Legend;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ViewPortHandler;

/**
 * Draws the legend along the bottom of the visible part of the chart, shifted by the legend's
 * scroll offset so it stays put while the content scrolls. Nothing is drawn for empty data.
 */
public class LegendRenderer {
    private final ViewPortHandler viewPortHandler;
    private final Legend legend;
    private final Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used only to test for null or empty data.
     */
    private ChartData data;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        this.viewPortHandler = viewPortHandler;
        this.legend = legend;
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    public void draw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0 || !legend.isEnabled()) {
            return;
        }
        String[] labels = legend.getLabels();
        int[] colors = legend.getColors();
        textPaint.setTextSize(legend.getTextSize());
        float formSize = legend.getFormSize();
        // View scrolling shifts the canvas, so when this offset equals the view's scroll, the two
        // cancel out and the legend stays put on screen.
        float x = legend.getScrollOffset() + viewPortHandler.offsetLeft();
        // The baseline sits below the content bottom by the x axis height plus the legend's needed
        // height.
        float baseline = viewPortHandler.getContentRect().bottom + viewPortHandler.getXAxisHeight() + legend.getNeededHeight();
        for (int i = 0; i < labels.length; i++) {
            // Colours are looked up by label index, so the colour array must be at least as long
            // as the label array.
            formPaint.setColor(colors[i]);
            canvas.drawRect(x, baseline - formSize, x + formSize, baseline, formPaint);
            // The square's size plus the gap moves x to where the label starts; after the text,
            // its measured width plus the entry spacing moves x to the next square.
            x += formSize + legend.getFormTextSpacing();
            canvas.drawText(labels[i], x, baseline, textPaint);
            x += textPaint.measureText(labels[i]) + legend.getEntrySpacing();
        }
    }
}
