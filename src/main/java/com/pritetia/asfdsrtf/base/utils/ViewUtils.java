package com.pritetia.asfdsrtf.base.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    /**
     * Lays the view out again and redraws it, after its content (text, state) changed.
     */
    public static void invalidateView(View view) {
        view.requestLayout();
        view.invalidate();
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
