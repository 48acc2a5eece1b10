/*
 * Draws the view's bitmap with rounded corners, stretched to fill the whole view. onDraw takes the
 * drawable's bitmap, or renders the system default app icon when the drawable is not a
 * BitmapDrawable. It then has roundBitmap mask a copy to a rounded rectangle. The single Paint is
 * shared by both methods and reset between them.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritetia.asfdsrtf.base.utils.DensityUtils;

public class RoundImageView extends ImageView {

    private Paint paint;
    private Context context;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            Bitmap source;
            try {
                // Any drawable that is not a BitmapDrawable throws here, and the fallback draws
                // the default app icon in place of the view's own drawable.
                source = ((BitmapDrawable) drawable).getBitmap();
            } catch (ClassCastException e) {
                // The default app icon need not be a bitmap either (an adaptive icon), so it is
                // drawn into one.
                Drawable icon = getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
                source = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, source.getWidth(), source.getHeight());
                icon.draw(new Canvas(source));
            }
            // The 5 dp radius is in bitmap pixels, and scaling applies to it: a 100 px bitmap
            // shown in a 200 px view gets corners twice as round.
            Bitmap bitmap = roundBitmap(source, DensityUtils.dpToPx(5.0F));
            Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // The destination is the full view rectangle, so padding and scale type are not
            // applied.
            Rect rectDest = new Rect(0, 0, getWidth(), getHeight());
            // This clears the SRC_IN xfermode that roundBitmap left on the shared paint; without
            // it the final draw would be composited with SRC_IN onto the view's canvas.
            paint.reset();

            canvas.drawBitmap(bitmap, rectSrc, rectDest, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap roundBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // The rounded rectangle is an opaque mask, and only its alpha matters, because SRC_IN then
        // keeps the source pixels only where the mask was drawn.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
