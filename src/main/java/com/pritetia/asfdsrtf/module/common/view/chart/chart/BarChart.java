/*
 * A horizontally scrollable bar chart view. At initialization it builds an x-axis renderer, a bar
 * renderer that shares a BarComponent, and the fill and border paints. prepareForDraw resets the Y
 * animation phase, recomputes the content area from the legend and x-axis label sizes, and hands
 * the current data to each renderer. onDraw then paints the optional fill and border, the axis,
 * the bars and the legend, and logs per-frame and average draw times. The externally set
 * visiableWidth feeds both the viewport and the scroll target in moveToLastBar.
 */
package com.pritetia.asfdsrtf.module.common.view.chart.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.renderer.AxisRenderer;
import com.pritetia.asfdsrtf.module.common.view.chart.renderer.BarRenderer;
import com.pritetia.asfdsrtf.module.common.view.chart.components.BarComponent;
import com.pritetia.asfdsrtf.module.common.view.chart.components.XAxis;

public class BarChart<T extends ChartData> extends Chart<T> {
    private BarComponent barComponent;

    private boolean drawBarShadow = false;

    protected AxisRenderer xAxisRenderer;

    protected boolean drawFill = false;

    protected Paint fillPaint;
    protected Paint borderPaint;

    protected boolean drawBorder = false;

    /**
     * Running totals for the logged average draw time; they are never reset.
     */
    private long drawTimeTotal = 0;
    private long drawCycles = 0;

    /**
     * Width in pixels used as the visible area; it starts at 0 until setVisiableWidth is called.
     */
    private int visiableWidth;

    /**
     * ctor: see constructors in {@link Chart}
     */
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        barComponent = new BarComponent();

        // These renderers rely on viewPortHandler, xAxis and animator from the base class, so
        // super.initialize() runs first.
        xAxisRenderer = new AxisRenderer(viewPortHandler, xAxis);
        renderer = new BarRenderer(this, animator, viewPortHandler, barComponent);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLUE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.RED);
        // A 1dp stroke converted to pixels, so the border looks the same on every screen density.
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(1.f));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Without data only the base class drawing happens.
        if (data == null)
            return;

        long starttime = System.currentTimeMillis();

        // Drawing order matters: the background fill goes first so the axis and bars paint over
        // it, and the legend goes last so it sits on top.
        drawRectangles(canvas);

        xAxisRenderer.draw(canvas);

        renderer.draw(canvas);

        legend.setScrollOffset(getScrollX());
        legendRenderer.draw(canvas);

        long drawtime = (System.currentTimeMillis() - starttime);

        drawTimeTotal += drawtime;
        drawCycles += 1;

        // drawCycles was just incremented, so it is at least 1 here. This is integer division: a
        // total of 50 ms over 3 cycles logs an average of 16 ms.
        long average = drawTimeTotal / drawCycles;

        Logger.log("Chart", "Drawtime: " + drawtime + " ms, average: " + average + " ms, cycles: " + drawCycles);
    }

    @Override
    public void prepareForDraw() {
        // The Y phase restarts at 0, so an animation has to move it up again.
        animator.setPhaseY(0);
        calculateOffsets();
        calculateMinMax();

        xAxisRenderer.setData(data);
        ((BarRenderer) renderer).setData(data);

        if (legendRenderer != null)
            legendRenderer.setData(data);
    }

    public void moveToLastBar() {
        // Nothing scrolls when the axis has no entries.
        int xIndex = xAxis.getEntryCount();
        if (xIndex > 0) {
            float xPixel = xAxis.getXPixel(xIndex) + xAxis.getItemWidth() / 2.0F + viewPortHandler.offsetLeft();

            // scroll so that the last bar ends inside the visible width
            if (xPixel > visiableWidth) {
                float diff = xPixel - visiableWidth;
                // For example, xPixel 1100, visiableWidth 1000 and scrollX 0 give diff 100 and
                // scroll = -(0 - 100) = 100, which is passed to startScroll.
                int scroll = -(int) (getScrollX() - diff);

                startScroll(scroll, 0, 0);
            }
        }
    }

    /**
     * Left empty, so prepareForDraw computes no value range here.
     */
    @Override
    protected void calculateMinMax() {
    }

    @Override
    public void calculateOffsets() {
        float offsetLeft = 0.f, offsetRight = 0.f, offsetTop = 0.f, offsetBottom = 0.f;

        if (legend != null && legend.isEnabled()) {
            float legendBottom = 0.f;

            legendBottom += legend.getNeededHeight();

            offsetBottom += legendBottom;
        }

        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            // The label band is yOffset plus the label height. With yOffset 10, a label height of
            // 30 and a legend needing 50, offsetBottom becomes 90 when labels sit at the bottom.
            // BOTH_SIDED reserves 40 at both the top and the bottom.
            float xAxisHeight = xAxis.yOffset + xAxis.getLabelHeight();

            viewPortHandler.setXAxisHeight(xAxisHeight);

            if (xAxis.getLabelPosition() == XAxis.AxisDependency.BOTTOM) {
                offsetBottom += xAxisHeight;
            } else if (xAxis.getLabelPosition() == XAxis.AxisDependency.TOP) {
                offsetTop += xAxisHeight;
            } else if (xAxis.getLabelPosition() == XAxis.AxisDependency.BOTH_SIDED) {
                offsetBottom += xAxisHeight;
                offsetTop += xAxisHeight;
            }
        }

        offsetTop += getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();

        // The visible width is set before restrainViewPort, which builds the content rectangle
        // that is logged below.
        viewPortHandler.setVisibleWidth(visiableWidth);
        viewPortHandler.restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
        Logger.log("Chart", "offsetLeft: " + offsetLeft + ", offsetTop: " + offsetTop + ", offsetRight: " + offsetRight + ", offsetBottom: " + offsetBottom);
        Logger.log("Chart", "Content: " + viewPortHandler.getContentRect().toString());
    }

    protected void drawRectangles(Canvas c) {

        // The fill is drawn before the border, so the border stays visible on top of it.
        if (drawFill)
            c.drawRect(viewPortHandler.getContentRect(), fillPaint);

        if (drawBorder)
            c.drawRect(viewPortHandler.getContentRect(), borderPaint);
    }

    @Override
    public int getVisiableWidth() {
        return visiableWidth;
    }

    @Override
    public void setVisiableWidth(int visiableWidth) {
        this.visiableWidth = visiableWidth;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public BarComponent getBarComponent() {
        return barComponent;
    }
}
