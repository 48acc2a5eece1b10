/*
 * Draws a group header row with an arrow icon just right of its title, choosing the expand or the
 * collapse bitmap from the collapsed flag. calculateLayout fixes the icon position after the base
 * layout has placed the title, and drawContent paints the icon over the base content. onLayout can
 * also move the row once to a top position left in a view tag.
 */
package com.pritetia.asfdsrtf.module.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

public class GroupLinearItemView extends LinearItemView {
    private Bitmap collapseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.collapse_arrow_icon);
    private float iconX;
    private float iconY;
    private Paint paint = new Paint();
    private Bitmap expandIcon = BitmapFactory.decodeResource(getResources(), R.drawable.expand_arrow_icon);
    /**
     * When true the expand icon is drawn, otherwise the collapse icon.
     */
    private boolean collapsed;

    public GroupLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setDither(true);
        setHeaderStyle(true);
    }

    @Override
    protected void calculateLayout() {
        super.calculateLayout();
        // Place the arrow icon to the right of the title text
        TextLayoutUtils.TextBounds txtBounds = TextLayoutUtils.measureText(this.titlePaint, this.titleText);
        // The icon starts 10 dp past the end of the measured title text.
        this.iconX = DensityUtils.dpToPx(10.0F) + (this.titleX + txtBounds.width);
        // Example: with a title 20 px high and a 12 px icon, iconY = titleY - (20 - 12) / 2 - 12 +
        // 4 = titleY - 12.
        this.iconY = this.titleY - (txtBounds.height - this.collapseIcon.getHeight()) / 2 - this.collapseIcon.getHeight() + 4.0F;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (this.collapsed) {
            // Both icons use the position computed from the collapse icon's height.
            canvas.drawBitmap(this.expandIcon, this.iconX, this.iconY, this.paint);
        } else {
            canvas.drawBitmap(this.collapseIcon, this.iconX, this.iconY, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            Object pinnedHeaderTag = getTag(R.id.pinnedexplistview_pinned_header_tag);
            if (pinnedHeaderTag != null) {
                int pinnedTop = ((Integer) pinnedHeaderTag).intValue();
                // The tag is cleared before calling layout, so the nested onLayout that layout
                // triggers falls through to super instead of moving the row again.
                setTag(R.id.pinnedexplistview_pinned_header_tag, null);
                if (top != pinnedTop) {
                    // Keeps the current height and moves the row so its top sits at the pinned
                    // value.
                    layout(left, pinnedTop, right, getHeight() + pinnedTop);
                    return;
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Only stores the flag; the arrow changes at the next draw.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
