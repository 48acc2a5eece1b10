/*
 * setData copies each entry's label into the XAxis, so the axis entry count, which sets the line
 * length, the label count and Chart's drag limit, follows the data. draw draws the line along the
 * content bottom from the content's left edge to the end of the last slot. It then draws the
 * labels below the content, above it, or both, depending on the axis position.
 */
package com.pritetia.asfdsrtf.module.common.view.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pritetia.asfdsrtf.module.common.view.chart.components.XAxis;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the x axis line and one label per entry, centred under its slot.
 */
public class AxisRenderer {
    private final ViewPortHandler viewPortHandler;
    private final XAxis xAxis;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        // Centre alignment makes the x given to drawText the middle of the slot.
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ChartData data) {
        // Replaces the axis label list on each call, one label per entry, in entry order.
        List<String> labels = new ArrayList<>(data.getEntryCount());
        for (ChartEntry entry : data.getEntries()) {
            labels.add(entry.getLabel());
        }
        xAxis.setLabels(labels);
    }

    public void draw(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        float right = content.left + xAxis.getXPixel(xAxis.getEntryCount());
        linePaint.setColor(xAxis.getAxisLineColor());
        linePaint.setStrokeWidth(xAxis.getAxisLineWidth());
        canvas.drawLine(content.left, content.bottom, right, content.bottom, linePaint);

        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        XAxis.AxisDependency position = xAxis.getLabelPosition();
        // BOTH_SIDED passes both tests; BOTTOM draws only below the content and TOP only above it.
        if (position != XAxis.AxisDependency.TOP) {
            // Because drawText takes a baseline, the largest label height is added so that the
            // text sits below the yOffset gap.
            drawLabels(canvas, content.bottom + xAxis.yOffset + xAxis.getLabelHeight());
        }
        if (position != XAxis.AxisDependency.BOTTOM) {
            drawLabels(canvas, content.top - xAxis.yOffset);
        }
    }

    private void drawLabels(Canvas canvas, float baseline) {
        float left = viewPortHandler.offsetLeft();
        List<String> labels = xAxis.getLabels();
        for (int i = 0; i < labels.size(); i++) {
            // A highlight index of -1 matches no slot, so every label gets the normal colour and
            // size.
            boolean highlighted = i == xAxis.getHighlightIndex();
            labelPaint.setColor(highlighted ? xAxis.getHighlightColor() : xAxis.getTextColor());
            labelPaint.setTextSize(highlighted ? xAxis.getHighlightTextSize() : xAxis.getLabelTextSize());
            // For example, left 20, slot 2 and an item width of 40 give 20 + 80 + 20 = 120.
            float x = left + xAxis.getXPixel(i) + xAxis.getItemWidth() / 2;
            canvas.drawText(labels.get(i), x, baseline, labelPaint);
        }
    }
}
