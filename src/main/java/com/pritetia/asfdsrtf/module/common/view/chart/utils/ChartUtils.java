package com.pritetia.asfdsrtf.module.common.view.chart.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes given to the chart components are in dp; they are kept in pixels.
 */
public final class ChartUtils {
    private ChartUtils() {
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
