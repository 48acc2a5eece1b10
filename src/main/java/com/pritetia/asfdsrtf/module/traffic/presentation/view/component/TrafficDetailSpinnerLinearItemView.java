package com.pritetia.asfdsrtf.module.traffic.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Period spinner row of the detail page: the same "today" (0) / "this month" (1) popup, without
 * totals.
 */
public class TrafficDetailSpinnerLinearItemView extends TrafficSpinnerLinearItemView {

    public TrafficDetailSpinnerLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
