/*
 * Lays its options out vertically and lets any child act as a radio option. Each child added to
 * the group gets a click listener that selects it by its current position.
 * setRadioButtonCheckedByIndex repaints every option on each call but notifies the listener only
 * when the index differs from the one stored. The selection starts at -1, meaning none. Passing an
 * index outside the children, such as -1, clears every option.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pritetia.asfdsrtf.R;

/**
 * 单选组：每个子View是一个选项，点击即选中。
 * A Checkable option is checked, any other option gets the selected background.
 */
public class CustomRadioGroup extends LinearLayout {

    /**
     * Index of the last option chosen, whether by a tap or by code. -1 until the first selection.
     */
    private int selectedIndex = -1;
    private CustomRadioGroupListener listener;

    public CustomRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The position is looked up at tap time, so it stays right after options before it are
        // removed. Any click listener the child had before being added is replaced.
        child.setOnClickListener(v -> setRadioButtonCheckedByIndex(indexOfChild(v)));
    }

    /**
     * Checks the option at index and unchecks the others; a change reaches the listener.
     */
    public void setRadioButtonCheckedByIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(i == index);
            } else {
                child.setBackgroundColor(i == index ? getResources().getColor(R.color.widgets_selected_bg) : Color.TRANSPARENT);
            }
        }
        // Tapping the selected option again still repaints the options but does not call the
        // listener a second time. Calls made from code notify the listener in the same way as
        // taps.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onCheckedChanged(this, index);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnCheckedChangeListener(CustomRadioGroupListener listener) {
        this.listener = listener;
    }

    public interface CustomRadioGroupListener {
        void onCheckedChanged(CustomRadioGroup group, int index);

        /**
         * For callers that know only the index.
         */
        default void onItemSelected(int index) {
            onCheckedChanged(null, index);
        }
    }

    public interface OnSelectListener {
        void onSelect(int which);
    }
}
