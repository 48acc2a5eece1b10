/*
 * A text button whose right-hand drawable shows whether its drop-down menu is open. setChecked
 * stores the flag and swaps the arrow icon.
 */
package com.pritetia.asfdsrtf.module.common.view.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

/**
 * 下拉按钮：显示当前选项，右侧箭头表示菜单是否打开。
 */
public class DropdownButton extends TextView {

    private boolean checked;

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dropdown_padding));
        // Runs once here, so the closed arrow is there before the first change.
        setChecked(false);
    }

    /**
     * true while the menu is open.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The 0 ids clear the left, top and bottom drawables. Only the arrow remains on the right.
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
                checked ? R.drawable.ic_dropdown_actived : R.drawable.ic_dropdown_normal, 0);
    }

    public boolean isChecked() {
        return checked;
    }
}
