/*
 * Header row that draws a five-star rating to the right of the row's description text. setMark
 * scales a 0..1 value to 0..5 stars and requests a redraw. drawContent computes the star strip's
 * rectangle once, from the description's offset and bounds, then paints each star empty and
 * overlays a full or partial filled star. Stars are square and sized to the description text
 * height.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

public class TrafficSettingHeaderView extends LinearItemView {

    private Paint paint;
    private Bitmap filledStar;
    private Bitmap emptyStar;
    private int starSpacing;
    private int starSize;
    private int descGap;
    private Rect starRect;
    private float mark;
    private boolean offsetsComputed;

    public TrafficSettingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starSpacing = DensityUtils.dpToPx(5f);
        descGap = DensityUtils.dpToPx(10f);
        starRect = new Rect();

        filledStar = BitmapFactory.decodeResource(getResources(), R.drawable.fill_star);
        emptyStar = BitmapFactory.decodeResource(getResources(), R.drawable.empty_star);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setMark(float mark) {
        // The input is a fraction: 0.7 becomes 3.5, meaning three full stars and half of the
        // fourth.
        this.mark = 5 * mark;
        ViewUtils.invalidateView(this);
    }

    private void computeStarRect() {
        // Computed only on the first draw, so later changes to the description's position or size
        // do not move the stars.
        if (offsetsComputed) {
            Logger.log("TrafficSettingHeaderView", "calcOffsetXY no compute");
            return;
        }
        Logger.log("TrafficSettingHeaderView", "calcOffsetXY computing");
        offsetsComputed = true;
        final TextLayoutUtils.TextBounds bounds = getDescSize();
        starSize = bounds != null ? bounds.height : DensityUtils.dpToPx(20F);
        int left = (int) (getDescOffsetX() + (bounds != null ? bounds.width : 0) + descGap);
        // Five slots, each a star plus spacing. With starSize 40 and spacing 10 the strip is 250
        // pixels wide.
        int right = (starSize + starSpacing) * 5 + left;
        // The strip's bottom sits at the description's y offset, and its top is starSize above it.
        starRect.set(left, (int) getDescOffsetY() - starSize, right, (int) getDescOffsetY());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        if (filledStar == null || emptyStar == null) {
            return;
        }

        computeStarRect();

        canvas.save();
        // Clipping confines drawing to the strip, and translating makes each star's coordinates
        // relative to the strip's top-left corner.
        canvas.clipRect(starRect);

        RectF rectF = new RectF();
        canvas.translate(starRect.left, starRect.top);

        for (int i = 0; i < 5; i++) {
            float left = (starSize + starSpacing) * i;
            rectF.set(left, 0, left + starSize, starSize);

            canvas.drawBitmap(emptyStar, null, rectF, paint);
            // With mark 3.5, stars 0 to 2 are fully filled and star 3 gets a scale of 0.5. Its
            // destination is half a star wide and its source is the left half of the bitmap, so
            // the image is not squeezed. Star 4 stays empty.
            if (mark - i >= 1) {
                canvas.drawBitmap(filledStar, null, rectF, paint);
            } else if (mark - i > 0) {
                // Draw only the filled fraction of a partial star
                float scale = mark - i;
                rectF.right = left + starSize * scale;
                Rect rect = new Rect(0, 0, (int) (scale * filledStar.getWidth()), filledStar.getHeight());
                canvas.drawBitmap(filledStar, rect, rectF, paint);
            }
        }

        canvas.restore();
    }
}
