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

    public static void invalidate(View view) { invalidateView(view); }

    public static void refresh(View view) { invalidateView(view); }

    public static void refreshTheme(View view) { invalidateView(view); }

    public static void refreshView(View view) { invalidateView(view); }

    public static void setup(View view) { invalidateView(view); }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
