package com.pritetia.asfdsrtf.module.common.view.common;

import android.widget.CompoundButton;

import com.pritetia.asfdsrtf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LinearItemViewTest {

    /**
     * A check box does not flip by itself: without a custom view listener the tap goes to the row
     * listener (which sets the value once its work succeeds), with one the row flips it and reports
     * the new value, as setCustomViewValue does.
     */
    @Test
    public void checkBoxTapGoesToRowListenerOrFlipsAndReports() {
        LinearItemView row = new LinearItemView(RuntimeEnvironment.getApplication(), null);
        row.setCustomViewType(row.getResources().getInteger(R.integer.CheckBox));
        CompoundButton box = (CompoundButton) row.getCustomView();
        List<Object> calls = new ArrayList<>();
        row.setOnLiearItemClickListener(calls::add);

        box.performClick();
        assertEquals(Arrays.<Object>asList(row), calls);
        assertFalse(box.isChecked());

        calls.clear();
        row.setOnCustomViewClickListener((view, value) -> calls.add(value));
        box.performClick();
        row.setCustomViewValue(false);
        assertEquals(Arrays.<Object>asList(true, false), calls);
    }
}
