package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.widget.RadioButton;

import java.util.Arrays;

/**
 * A CustomRadioGroup with one RadioButton per string.
 */
public class CommonRadioGroup extends CustomRadioGroup {

    private String[] data = new String[0];

    public CommonRadioGroup(Context context) {
        super(context);
    }

    public void setData(String[] data) {
        this.data = data;
        removeAllViews();
        for (String text : data) {
            RadioButton button = new RadioButton(getContext());
            button.setText(text);
            addView(button);
        }
    }

    /**
     * Checks the option whose text is item; an unknown item checks none.
     */
    public void setCheckedItem(String item) {
        setRadioButtonCheckedByIndex(Arrays.asList(data).indexOf(item));
    }
}
