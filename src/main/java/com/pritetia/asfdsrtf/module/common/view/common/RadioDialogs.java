/*
 * Factory helpers that build radio groups for dialogs and reduce their check-change callbacks to a
 * listener that receives only the selected index. One builds a CommonRadioGroup from a string
 * array and preselects an item by its text. The other builds a two-option group from inflated
 * option views, with enable and disable choices, and preselects by index.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

public class RadioDialogs {
    public static CustomRadioGroup createRadioGroup(Context context, String[] data, String prefCheckedItem, final CustomRadioGroup.CustomRadioGroupListener listener) {
        CommonRadioGroup group = new CommonRadioGroup(context);
        group.setData(data);
        // Preselection happens before the listener is attached, so it cannot trigger
        // onItemSelected.
        group.setCheckedItem(prefCheckedItem);
        // The lambda ignores the values the callback passes and asks the group for its selected
        // index; a null listener makes selection changes silent.
        group.setOnCheckedChangeListener((v, i) -> {
            if (listener != null) {
                listener.onItemSelected(v.getSelectedIndex());
            }
        });

        return group;
    }

    public static CustomRadioGroup createPermissionGroup(Context context, int prefCheckedIndex, final CustomRadioGroup.CustomRadioGroupListener listener) {
        CustomRadioGroup group = new CustomRadioGroup(context);

        // The enable option is added first and the disable option second.
        group.addView(createOptionView(context,
                context.getResources().getString(R.string.permission_enable),
                context.getResources().getString(R.string.permission_enable_promp_hint)));

        group.addView(createOptionView(context,
                context.getResources().getString(R.string.permission_disable),
                context.getResources().getString(R.string.permission_disable_promp_hint)));

        // Runs after both options are added and before the listener is attached, so this initial
        // check never reaches onItemSelected.
        group.setRadioButtonCheckedByIndex(prefCheckedIndex);
        group.setOnCheckedChangeListener((v, i) -> {
            if (listener != null) {
                listener.onItemSelected(v.getSelectedIndex());
            }
        });

        return group;
    }

    private static View createOptionView(Context context, String title, String desc) {
        // Inflated with no parent; the group supplies the layout parameters when the view is
        // added.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.permission_radiobutton_dialog_layout, null);
        TextView titleText = v.findViewById(R.id.title_tv);
        titleText.setText(title);

        TextView descText = v.findViewById(R.id.desc_tv);
        descText.setText(desc);

        return v;
    }
}
