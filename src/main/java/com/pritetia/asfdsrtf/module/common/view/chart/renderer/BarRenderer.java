/*
 * setData keeps the entry list and its largest Wi-Fi plus mobile total, and draw uses that total
 * to fix a single pixels-per-byte scale for every bar. The scale is multiplied by the animator's
 * phase Y, so all the bars grow together while playAnimation runs. Slot positions come from the
 * chart's XAxis, and the same item width used for the axis labels keeps each bar centred over its
 * label. Entries whose total is zero or less are skipped, so they have neither a bar nor a value.
 */
package com.pritetia.asfdsrtf.module.common.view.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Formatter;

import com.pritetia.asfdsrtf.module.common.view.chart.chart.BarChart;
import com.pritetia.asfdsrtf.module.common.view.chart.components.BarComponent;
import com.pritetia.asfdsrtf.module.common.view.chart.components.XAxis;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartAnimator;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ViewPortHandler;

import java.util.Collections;
import java.util.List;

/**
 * Draws one bar per entry: the Wi-Fi value at the bottom and the mobile value stacked on it, in
 * the legend's first and second colours, scaled so the largest total fills the content height,
 * with the total written above each non-empty bar.
 */
public class BarRenderer extends DataRenderer {
    private final BarChart chart;
    private final ChartAnimator animator;
    private final ViewPortHandler viewPortHandler;
    private final BarComponent barComponent;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartEntry> entries = Collections.emptyList();
    /**
     * Stays 0 for an empty list, which makes draw return early.
     */
    private float maxValue;

    public BarRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, BarComponent barComponent) {
        this.chart = chart;
        this.animator = animator;
        this.viewPortHandler = viewPortHandler;
        this.barComponent = barComponent;
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ChartData data) {
        entries = data.getEntries();
        maxValue = 0;
        for (ChartEntry entry : entries) {
            maxValue = Math.max(maxValue, entry.getWifiValue() + entry.getMobileValue());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips empty or all-zero data and keeps the scale below from dividing by zero.
        if (maxValue <= 0) {
            return;
        }
        XAxis xAxis = chart.getXAxis();
        int[] colors = chart.getLegend().getColors();
        // When the legend has fewer than two colours, blue and green fill in.
        int wifiColor = colors.length > 0 ? colors[0] : Color.BLUE;
        int mobileColor = colors.length > 1 ? colors[1] : Color.GREEN;
        valuePaint.setTextSize(barComponent.getValueTextSize());
        valuePaint.setColor(barComponent.getValueTextColor());

        float itemWidth = xAxis.getItemWidth();
        // For example, an item width of 40 and a space share of 0.2 give a 32 px bar with 4 px
        // free on each side.
        float barWidth = itemWidth * (1 - barComponent.getBarSpacePercent());
        float bottom = viewPortHandler.contentBottom();
        // Room is kept above the tallest bar for its value text.
        float scale = (viewPortHandler.contentHeight() - barComponent.getValueTextSize()) / maxValue * animator.getPhaseY();
        // Scale example: a content height of 200, a text size of 30 and a maxValue of 1000 give
        // 0.17 px per byte, and a phase Y of 0.5 halves that.
        for (int i = 0; i < entries.size(); i++) {
            ChartEntry entry = entries.get(i);
            float total = entry.getWifiValue() + entry.getMobileValue();
            if (total <= 0) {
                continue;
            }
            // Shifts the bar by half the free space so it sits centred in its slot.
            float left = viewPortHandler.offsetLeft() + xAxis.getXPixel(i) + (itemWidth - barWidth) / 2;
            float wifiTop = bottom - entry.getWifiValue() * scale;
            // Screen y grows downwards, so each top is found by subtracting from the one below;
            // mobile sits on top of Wi-Fi.
            float mobileTop = wifiTop - entry.getMobileValue() * scale;
            barPaint.setColor(wifiColor);
            canvas.drawRect(left, wifiTop, left + barWidth, bottom, barPaint);
            barPaint.setColor(mobileColor);
            canvas.drawRect(left, mobileTop, left + barWidth, wifiTop, barPaint);
            // The total is cut to whole bytes for Formatter, and the baseline is raised by the
            // descent so the text clears the bar top.
            canvas.drawText(Formatter.formatShortFileSize(chart.getContext(), (long) total),
                    left + barWidth / 2, mobileTop - valuePaint.descent(), valuePaint);
        }
    }
}
