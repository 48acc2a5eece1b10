package com.pritetia.asfdsrtf.module.common.view.chart.renderer;

import android.graphics.Canvas;

/**
 * Draws a chart's data.
 */
public abstract class DataRenderer {
    public abstract void draw(Canvas canvas);
}
