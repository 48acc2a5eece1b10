/*
 * Subclasses build on shared state that this class holds: the ViewPortHandler keeps the view size
 * and content rectangle, and the XAxis slot geometry serves both the renderers and the drag limit.
 * When the size changes, onSizeChanged stores the new dimensions and then calls calculateOffsets.
 * setData goes through notifyDataSetChanged, which calls prepareForDraw only when data is non-null
 * and then invalidates. Scrolling moves the View's own scrollX: dragging sets it directly, while
 * startScroll animates it through the Scroller, which computeScroll advances on each frame.
 */
package com.pritetia.asfdsrtf.module.common.view.chart.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pritetia.asfdsrtf.module.common.view.chart.components.Legend;
import com.pritetia.asfdsrtf.module.common.view.chart.components.XAxis;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.renderer.DataRenderer;
import com.pritetia.asfdsrtf.module.common.view.chart.renderer.LegendRenderer;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartAnimator;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ChartUtils;
import com.pritetia.asfdsrtf.module.common.view.chart.utils.ViewPortHandler;

/**
 * Base of the charts: holds the data, the x axis, the legend and the renderers, keeps the content
 * rectangle in the view port, and scrolls the content horizontally when it is wider than the
 * visible width (by dragging, or by startScroll).
 */
public abstract class Chart<T extends ChartData> extends View {
    /**
     * Null until setData is called; notifyDataSetChanged skips prepareForDraw while it is null.
     */
    protected T data;
    protected XAxis xAxis;
    protected Legend legend;
    protected ViewPortHandler viewPortHandler;
    protected ChartAnimator animator;
    /**
     * initialize does not create this renderer, so it stays null until a subclass assigns it.
     */
    protected DataRenderer renderer;
    /**
     * Draws the legend over the scrolled content.
     */
    protected LegendRenderer legendRenderer;

    /**
     * The four extra offsets are kept in pixels, converted from dp by setChartPadding, and are 0
     * until it is called.
     */
    private float extraLeftOffset;
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;
    private Scroller scroller;
    /**
     * The x of the previous touch event, so each ACTION_MOVE scrolls by the distance moved since
     * the last event, not since ACTION_DOWN.
     */
    private float lastTouchX;

    public Chart(Context context) {
        super(context);
        initialize();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Every constructor calls this, so the components exist before any setter runs; an override
     * that skips super leaves them null.
     */
    protected void initialize() {
        viewPortHandler = new ViewPortHandler();
        xAxis = new XAxis();
        legend = new Legend();
        animator = new ChartAnimator(this);
        legendRenderer = new LegendRenderer(viewPortHandler, legend);
        scroller = new Scroller(getContext());
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Hands the current data to the renderers again after it changed.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            prepareForDraw();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Redraws after the x axis' highlight index changed.
     */
    public void refreshHighlight() {
        invalidate();
    }

    public void playAnimation(int durationMillis) {
        animator.animateY(durationMillis);
    }

    /**
     * Space in dp around the content, added to the room taken by the axis labels and the legend.
     */
    public void setChartPadding(int left, int top, int right, int bottom) {
        // Only the offsets are stored here; nothing is laid out or redrawn until calculateOffsets
        // and a redraw run.
        extraLeftOffset = ChartUtils.dpToPx(left);
        extraTopOffset = ChartUtils.dpToPx(top);
        extraRightOffset = ChartUtils.dpToPx(right);
        extraBottomOffset = ChartUtils.dpToPx(bottom);
    }

    public float getExtraLeftOffset() {
        return extraLeftOffset;
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public float getExtraRightOffset() {
        return extraRightOffset;
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public void startScroll(int dx, int dy, int duration) {
        // dx and dy are relative to the current scroll, e.g. scrollX 100 with dx 50 ends at 150;
        // invalidate makes computeScroll run.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation lasts, and each postInvalidate asks for
        // the next frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dimensions must be stored first, because calculateOffsets builds the content
        // rectangle from them.
        viewPortHandler.setChartDimens(w, h);
        calculateOffsets();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running startScroll animation so the finger takes over at once.
                scroller.forceFinished(true);
                lastTouchX = event.getX();
                // Keeps the parent from taking the gesture over while the chart is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left shows later slots; the content never scrolls past either end.
                float contentWidth = viewPortHandler.offsetLeft() + xAxis.getXPixel(xAxis.getEntryCount()) + extraRightOffset;
                // For example, offsetLeft 20, 10 slots of 40 and a right offset of 10 give 430;
                // with a width of 300, maxScroll is 130, and content narrower than the view gives
                // 0.
                int maxScroll = (int) Math.max(0, contentWidth - getWidth());
                // Moving the finger left lowers getX, so the scroll grows.
                int x = (int) (getScrollX() + lastTouchX - event.getX());
                // The drag is clamped to 0..maxScroll, and the vertical scroll always stays 0.
                scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                lastTouchX = event.getX();
                return true;
            default:
                // Other actions, such as up and cancel, get the default View handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Called with non-null data whenever the data is set or changed.
     */
    public abstract void prepareForDraw();

    protected abstract void calculateMinMax();

    public abstract void calculateOffsets();

    public abstract int getVisiableWidth();

    public abstract void setVisiableWidth(int visiableWidth);
}
