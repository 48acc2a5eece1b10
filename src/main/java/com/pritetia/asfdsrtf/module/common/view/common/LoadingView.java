package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 加载动画：一圈12个刻度，亮的刻度每100ms转一格。
 */
public class LoadingView extends View {

    private static final int TICKS = 12;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public LoadingView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTickColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStrokeWidth(radius / 6);
        canvas.save();
        for (int i = 0; i < TICKS; i++) {
            // The tick at step is opaque, the ones behind it fade out.
            paint.setAlpha(255 - ((step - i + TICKS) % TICKS) * 200 / TICKS);
            canvas.drawLine(cx, cy - radius / 2, cx, cy - radius + paint.getStrokeWidth() / 2, paint);
            canvas.rotate(360f / TICKS, cx, cy);
        }
        canvas.restore();
        step = (step + 1) % TICKS;
        // Drawn again only while shown, so a hidden or gone view stops turning.
        postInvalidateDelayed(100);
    }
}
