/*
 * Draws a horizontal progress bar with one line of text below it, such as the app being scanned.
 * The setters store a value and call invalidate, and onDraw reads those fields on the next frame.
 * onDraw paints a rounded grey track, then a fill sized by progress / max, then the text shortened
 * in the middle to the bar's width. onMeasure asks for just enough height to hold the padding, the
 * bar, the gap and one text line.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;

/**
 * 进度条，下方一行描述文字（如正在扫描的应用）。
 */
public class CustomProgressBar extends View {

    private int max = 100;
    private int progress;
    private String desc = "";
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    /**
     * Thickness of the bar in px. Half of it is also used as the corner radius, so both ends of
     * the track and the fill are fully round.
     */
    private int barHeight = DensityUtils.dpToPx(4.0F);
    /**
     * Vertical gap between the bottom of the bar and the top of the text line.
     */
    private int spacing = DensityUtils.dpToPx(6.0F);

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(getResources().getDimension(R.dimen.linearitem_desc_size));
        textPaint.setColor(getResources().getColor(R.color.linearitem_value));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setDesc(String desc) {
        this.desc = desc;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is the sum of the padding, bar, gap and one text line. For example, at a
        // density of 2 with a 30 px text line: 0 + 8 + 12 + 30 + 0 = 50 px.
        int height = getPaddingTop() + barHeight + spacing
                + (int) (textPaint.descent() - textPaint.ascent()) + getPaddingBottom();
        // getDefaultSize takes the spec size for both EXACTLY and AT_MOST, so a wrap_content width
        // still fills the room the parent offers. resolveSize keeps the wanted height unless the
        // parent forces or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        rect.set(left, top, right, top + barHeight);
        barPaint.setColor(getResources().getColor(R.color.widgets_progress_track));
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, barPaint);
        // The fill stops at the end of the track, whatever progress exceeds max.
        rect.right = left + (right - left) * Math.min(1f, max > 0 ? (float) progress / max : 0f);
        barPaint.setColor(getResources().getColor(R.color.widgets_progress_fill));
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, barPaint);
        // MIDDLE keeps both the start and the end of a long name and drops characters from its
        // centre.
        CharSequence text = TextUtils.ellipsize(desc, textPaint, right - left, TextUtils.TruncateAt.MIDDLE);
        // ascent is negative, so subtracting it puts the baseline one ascent below the gap. That
        // places the top of the text exactly spacing px under the bar.
        canvas.drawText(text, 0, text.length(), left, top + barHeight + spacing - textPaint.ascent(), textPaint);
    }
}
