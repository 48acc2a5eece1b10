/*
 * A NumberPicker that works in 0-based indexes but shows numbers starting at wheelStart. Without
 * attributes it counts 60 items starting at 0, showing 0 to 59. setSelectedItem and
 * getSelectedItem pass the index straight to NumberPicker's value.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.pritetia.asfdsrtf.R;

/**
 * 数字滚轮：wheelCount个数字，从wheelStart开始显示；选中项按下标读写（0起）。
 * For example wheelStart 1 and wheelCount 31 show 1..31, and item 14 shows 15.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        int start = a.getInt(R.styleable.WheelView_wheelStart, 0);
        int count = a.getInt(R.styleable.WheelView_wheelCount, 60);
        a.recycle();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // The label shown at index i is start + i.
            labels[i] = String.valueOf(start + i);
        }
        setMinValue(0);
        // The range 0..count-1 has exactly as many entries as labels, which NumberPicker needs
        // when displayed values are set.
        setMaxValue(count - 1);
        setDisplayedValues(labels);
    }

    public void setSelectedItem(int index) {
        setValue(index);
    }

    public int getSelectedItem() {
        return getValue();
    }
}
