package com.pritetia.asfdsrtf.module.common.view.chart.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Grows the bars: phase Y goes from 0 to 1 and the chart is redrawn at each step.
 */
public class ChartAnimator {
    private final View chart;
    private float phaseY = 1f;

    public ChartAnimator(View chart) {
        this.chart = chart;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (Float) animation.getAnimatedValue();
            chart.postInvalidate();
        });
        animator.start();
    }

    public void setPhaseY(float phaseY) {
        this.phaseY = phaseY;
    }

    public float getPhaseY() {
        return phaseY;
    }
}
