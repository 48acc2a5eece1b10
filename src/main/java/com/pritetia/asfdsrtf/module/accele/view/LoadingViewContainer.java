/*
 * Full-size overlay holding a 60 dp gray loading spinner at its center, added by the accelerate
 * screen while packages are cleaned.
 */
package com.pritetia.asfdsrtf.module.accele.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LoadingView;

public class LoadingViewContainer extends FrameLayout {
    public LoadingViewContainer(Context context) {
        super(context);
        initLoadingView();
        // A null click listener still marks the view clickable, so touches stop here and do not
        // reach the list underneath.
        setOnClickListener(null);
    }

    public LoadingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView();
        setOnClickListener(null);
    }

    private void initLoadingView() {
        LoadingView loadingView = new LoadingView(getContext());
        // The size is converted from dp to pixels, so the spinner keeps its physical size across
        // screen densities.
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(60.0F));
        params.gravity = Gravity.CENTER;
        loadingView.setTickColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        addView(loadingView, params);
    }
}
