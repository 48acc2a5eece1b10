/*
 * Adds an arrow icon, drawn just right of the title, to the shared list-row view to mark whether a
 * row's details are expanded. Both icons are decoded once in the constructor. calculateLayout
 * places the arrow from the measured title, and drawContent paints the icon that matches the
 * collapsed flag, but only while canShowDetail is true.
 */
package com.pritetia.asfdsrtf.module.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

public class ChildLinearItemView extends LinearItemView {
    private float arrowX;
    private float arrowY;

    private boolean canShowDetail=true;
    private boolean collapsed;
    private Paint arrowPaint;
    private Bitmap collapseIcon;
    private Bitmap expandIcon;

    public ChildLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        collapseIcon = BitmapFactory.decodeResource(getResources(), com.pritetia.asfdsrtf.R.drawable.collapse_arrow_icon);
        expandIcon = BitmapFactory.decodeResource(getResources(), com.pritetia.asfdsrtf.R.drawable.expand_arrow_icon);

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setDither(true);
    }

    public void setCanShowDetail(boolean canShowDetail) {
        this.canShowDetail=canShowDetail;
        // Also clears the inherited showArrow flag, whatever value is passed.
        showArrow=false;
    }

    @Override
    protected void calculateLayout(){
        super.calculateLayout();
        if(canShowDetail){
            TextLayoutUtils.TextBounds textBounds = TextLayoutUtils.measureText(titlePaint, titleText);
            // The arrow starts 10 dp past the end of the title's measured width.
            arrowX=DensityUtils.dpToPx(10.0F)+(titleX+textBounds.width);
            // With a text height of 40 and an icon height of 20, arrowY = titleY - 10 - 20 + 4 =
            // titleY - 26, so the icon sits above titleY and is centred on the text height.
            arrowY=titleY-(textBounds.height-collapseIcon.getHeight())/2-collapseIcon.getHeight()+4;

        }
    }
    @Override
    protected void drawContent(Canvas canvas){
        super.drawContent(canvas);
        if(canShowDetail){
            if(collapsed)canvas.drawBitmap(expandIcon,arrowX,arrowY,arrowPaint);
            else canvas.drawBitmap(collapseIcon,arrowX,arrowY,arrowPaint);
        }

    }
    /**
     * Only stores the flag; the other icon appears on the next draw.
     */
    public void setCollapsed(boolean collapsed){
        this.collapsed=collapsed;
    }

}
