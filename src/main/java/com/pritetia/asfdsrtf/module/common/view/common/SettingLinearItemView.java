/*
 * Makes the description text of a LinearItemView clickable and underlined. An empty child View is
 * laid over the description's area and carries the click listener.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SettingLinearItemView extends LinearItemView {

    private View descView;
    private int cachedFakeWidth;

    public SettingLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        descView = new View(context);
        addView(descView);
    }

    public void setDescClickListener(OnClickListener listener) {
        descView.setOnClickListener(listener);
    }

    @Override
    protected void calculateLayout() {
        super.calculateLayout();
        // The click target runs from descX and titleY down to descY plus textBottomPadding, and
        // its right edge is the description width plus descOffset.
        descView.layout((int) descX, (int) titleY,
                getFakeSettingViewWidth(), (int) (descY + textBottomPadding));
        descPaint.setFlags(descPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        descView.layout((int) descX, (int) titleY,
                getFakeSettingViewWidth(), (int) (descY + textBottomPadding));
    }

    private int getFakeSettingViewWidth() {
        // Zero means the width is not computed yet, so after the first nonzero value it is reused
        // without measuring again.
        if (cachedFakeWidth == 0) {
            cachedFakeWidth = getDescSize().width + descOffset;
        }
        return cachedFakeWidth;
    }
}
