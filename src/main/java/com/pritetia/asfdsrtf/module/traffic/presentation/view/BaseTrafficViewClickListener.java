/*
 * Click listener that forwards any click to the onBackClick method of the BaseTrafficView it was
 * created for, passing the clicked view along.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.view.View;

final class BaseTrafficViewClickListener implements View.OnClickListener {

    private final BaseTrafficView view;

    private BaseTrafficViewClickListener(BaseTrafficView baseTrafficView) {
        view = baseTrafficView;
    }

    public static View.OnClickListener create(BaseTrafficView baseTrafficView) {
        return new BaseTrafficViewClickListener(baseTrafficView);
    }

    @Override
    public void onClick(View clickedView) {
        view.onBackClick(clickedView);
    }
}
