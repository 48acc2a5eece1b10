package com.pritetia.asfdsrtf.base.utils;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextLayoutUtils {

    public static class TextBounds {
        public int width;
        public int height;
    }

    /**
     * Width (advance) and height (ink bounds) of the text drawn with the paint; null for no text.
     */
    public static TextBounds measureText(Paint paint, String text) {
        if (text == null) {
            return null;
        }
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        TextBounds bounds = new TextBounds();
        bounds.width = (int) paint.measureText(text);
        bounds.height = rect.height();
        return bounds;
    }

    public static int getTextHeight(Paint paint, String text) { return measureText(paint, text).height; }
}
