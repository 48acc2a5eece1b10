/*
 * Draws a value bar under the description text of a LinearItemView row. It paints a full-width
 * track and, over it, a bar whose width is the weight fraction of the content width.
 * calculateLayout centres the text, the spacing and the bar as one block in the view's height and
 * sizes both rectangles. drawContent only paints what was stored, so setWeight just records the
 * fraction and clears layoutDone instead of resizing anything.
 */
package com.pritetia.asfdsrtf.module.battery.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

/**
 * 类说明：带数值的线性进度条
 */
public class BatteryLinearItemView extends LinearItemView implements View.OnClickListener {

    /**
     * Corner radius for both bars; calculateLayout sets it to half the bar height so the ends are fully
     * rounded.
     */
    private float radius;
    /**
     * Bar thickness in pixels, 3dp converted in init; both rectangles use it and radius is derived
     * from it.
     */
    private float lineHeight;
    /**
     * 比例
     */
    private float weight;
    /**
     * 总线条的位置
     */
    private RectF totalRect = new RectF();
    /**
     * 用户线条的位置
     */
    private RectF ratioRect = new RectF();

    /**
     * One paint serves both bars; its colour is switched before each drawRoundRect.
     */
    private Paint paint;
    private int totalLineColor;
    /**
     * 用户线条底色
     */
    private int ratioLineColor;
    /**
     * 线条呢的Y坐标
     */
    private float lineY;

    public BatteryLinearItemView(Context context) {
        this(context, null);
    }

    public BatteryLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescVisible(true);
        totalLineColor =
            getResources().getColor(R.color.text_gray);
        ratioLineColor =
            getResources().getColor(R.color.all_background);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        lineHeight = DensityUtils.dpToPx(3.0F);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        canvas.save();
        // Translating to the bar origin lets both rectangles start at (0, 0); save/restore keeps
        // the shift from reaching later drawing.
        canvas.translate(contentLeft, lineY);
        // 画总的line
        paint.setColor(totalLineColor);
        // The track is painted first so the ratio bar covers its left part.
        canvas.drawRoundRect(totalRect, radius, radius, paint);
        // 画比例线
        paint.setColor(ratioLineColor);
        canvas.drawRoundRect(ratioRect, radius, radius, paint);
        canvas.restore();
    }

    @Override
    protected void calculateLayout() {
        super.calculateLayout();
        // Example: height 100, descHeight 20, lineSpacing 10 and lineHeight 6 give a block of 36,
        // descY = 20 + 32 = 52 and lineY = 62.
        int descHeight = TextLayoutUtils.getTextHeight(descPaint, descText);
        // 计算文本总高度
        float textHeight = descHeight + lineSpacing + lineHeight;
        // 文本和线条绘制Y坐标
        descY = descHeight + (getHeight() - textHeight) / 2f;
        lineY = descY + lineSpacing;
        // 线条宽度
        float lineWidth = contentRight - contentLeft;
        totalRect.set(0, 0, lineWidth, lineHeight);
        // weight is used as given: with a content width of 300, weight 0.4 gives a 120-wide bar
        // and 0 an empty one.
        ratioRect.set(0, 0, lineWidth * weight, lineHeight);
        Logger.log("BatteryLinearItemView",
            " mTotalLineRect=" + totalRect.toString() + " mRadioLineRect=" + ratioRect.toString());
        radius = totalRect.height() / 2f;
    }

    public void setWeight(float weight) {
        this.weight = weight;
        // The ratio rect is only sized in calculateLayout, so layout is flagged as stale to pick up the
        // new weight.
        layoutDone = false;
    }
}
