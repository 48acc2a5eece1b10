/*
 * Shows a separate header view pinned over the top of an expandable list, bound to the group of
 * the first visible row. Layout passes and scroll callbacks both go through updatePinnedHeader,
 * which finds that group, has the adapter bind the header, and places it, pushing it upward as the
 * next group's header row arrives. dispatchDraw paints it over the rows, and a click on it toggles
 * that group. A PinnedExpListAdapter must be set before the header is first laid out or scrolled,
 * because updatePinnedHeader reads pinnedAdapter without a null check.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;

public class PinnedExpListView extends ExpandableListView implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * This class never adds the header as a child, so it measures, places and draws the header by
     * hand in onMeasure, updatePinnedHeader and dispatchDraw.
     */
    private View pinnedHeaderView;
    /**
     * The header's measured size from the last onMeasure, used as its layout width and height in
     * updatePinnedHeader.
     */
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    // 是否显示固定组视图
    private boolean pinnedHeaderVisible;
    // 当前固定显示的组
    private int currentGroup;
    private PinnedExpListAdapter pinnedAdapter;

    public PinnedExpListView(Context context) {
        super(context);
    }

    public PinnedExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Passing null disables header updates and drawing, but this view still becomes its own scroll
     * listener.
     */
    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
            pinnedHeaderView.setOnClickListener(this);
        }
        // A list keeps one scroll listener, so this replaces any earlier one, and setting another
        // afterwards stops header updates while scrolling.
        setOnScrollListener(this);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter also fails this instanceof test, so clearing the adapter with null
        // throws.
        if (adapter instanceof PinnedExpListAdapter) {
            pinnedAdapter = (PinnedExpListAdapter) adapter;
        } else {
            throw new IllegalArgumentException("The class of adapter should be PinnedExpListAdapter");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is measured against the list's own specs, so it can take up to the list's
            // full width.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pinnedHeaderView != null) {
            // This runs after super has placed the rows, so getChildAt(0).getBottom() in
            // updatePinnedHeader reflects this layout pass.
            refreshPinnedHeader();
        }
    }

    public void refreshPinnedHeader() {
        updatePinnedHeader(getFirstVisiblePosition());
    }

    private void updatePinnedHeader(int firstVisibleItemIndex) {
        if (pinnedHeaderView != null) {
            // Converts the flat row index into a packed group/child position, so the pinned group
            // is the same whether the top row is a group header or one of its children.
            long firstVisibleItem = getExpandableListPosition(firstVisibleItemIndex);
            currentGroup = getPackedPositionGroup(firstVisibleItem);

            // Flat index of the following group's header row; the check below treats -1 as no such
            // row.
            int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(currentGroup + 1));

            if (pinnedAdapter.getGroupCount() != 0 && firstVisibleItemIndex >= 0) {
                int pinnedHeaderTop = 0;
                // 下一组的组头即将到达顶部时，把固定组视图往上推
                if (nextGroupPos != -1 && firstVisibleItemIndex == nextGroupPos - 1 && getChildAt(0) != null) {
                    // For example, with the top row's bottom at 30 and a header 50 high, the top
                    // is -20, so the header slides up 20 px; with the bottom at 80 the result 30
                    // is clamped to 0.
                    pinnedHeaderTop = getChildAt(0).getBottom() - pinnedHeaderView.getHeight();
                    if (pinnedHeaderTop >= 0) {
                        pinnedHeaderTop = 0;
                    }
                }

                pinnedHeaderVisible = true;
                pinnedAdapter.bindPinnedHeader(pinnedHeaderView, currentGroup);
                ViewUtils.invalidateView(pinnedHeaderView);
                // The applied offset is stored on the header under this tag key, so code holding
                // the header can read it.
                pinnedHeaderView.setTag(R.id.pinnedexplistview_pinned_header_tag, pinnedHeaderTop);

                // Relayout only when the offset or the measured size changes, not on every scroll
                // event; a header never laid out yet has size 0.
                if (pinnedHeaderView.getTop() != pinnedHeaderTop || pinnedHeaderView.getWidth() != pinnedHeaderWidth
                        || pinnedHeaderView.getHeight() != pinnedHeaderHeight) {
                    pinnedHeaderView.layout(0, pinnedHeaderTop, pinnedHeaderWidth, pinnedHeaderTop + pinnedHeaderHeight);
                }
            } else {
                pinnedHeaderVisible = false;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after super has drawn the rows, so the header covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updatePinnedHeader(firstVisibleItem);
    }

    public void onClick(View v) {
        // expandGroup returns false when the group is already expanded, so a click toggles it.
        if (!expandGroup(currentGroup, true)) {
            collapseGroup(currentGroup);
        }
    }

    // 自定义ExpandableListAdapter
    public abstract static class PinnedExpListAdapter<T extends View> extends BaseExpandableListAdapter {
        /**
         * 更新固定组视图的内容
         */
        protected abstract void bindPinnedHeader(T headerView, int groupPosition);
    }
}
