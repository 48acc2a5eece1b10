/*
 * Builds a vertical list of text rows from DropdownItems and ties it to a DropdownButton. init
 * must run before anything else, because select writes the chosen label to the button it stores. A
 * row tap selects that item, colours it and reports through the listener. The button's tap asks
 * the listener to open or dismiss the list. Nothing here changes the button's checked state, so
 * which request a tap sends depends only on what setChecked last set.
 */
package com.pritetia.asfdsrtf.module.common.view.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

import java.util.List;

/**
 * 下拉菜单：一行一个选项。按钮打开/关闭菜单，点选一项后记为selectedItem并关闭菜单。
 */
public class DropdownListView extends LinearLayout {

    /**
     * The button given to init; checked while this list is open.
     */
    public DropdownButton checkView;
    /**
     * Stays null until init finds the selectedId or a row is tapped.
     */
    public DropdownItem selectedItem;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Fills the list with items, shows the one with selectedId on the button, and lets the
     * button open and close the list through listener.
     */
    public void init(List<DropdownItem> items, DropdownButton button, DropdownListListener listener, int selectedId) {
        // Set before select is called, since select writes the label to checkView.
        checkView = button;
        // Old rows are dropped, so init can be called again with a new list.
        removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.dropdown_padding);
        for (DropdownItem item : items) {
            TextView row = new TextView(getContext());
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setText(item.label);
            row.setTag(item);
            row.setOnClickListener(v -> {
                select(item);
                // The listener is told about the selection first and then asked to dismiss.
                listener.onOrderSelected(this);
                listener.onDropdownDismissed();
            });
            addView(row);
        }
        // The loop does not stop at the first match, so with duplicate ids the last one wins. With
        // no match, the previous selection and button text are kept.
        for (DropdownItem item : items) {
            if (item.id == selectedId) {
                select(item);
            }
        }
        button.setOnClickListener(v -> {
            if (button.isChecked()) {
                listener.onDropdownDismissed();
            } else {
                listener.onDropdownOpened(this);
            }
        });
    }

    private void select(DropdownItem item) {
        selectedItem = item;
        checkView.setText(item.label);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is a TextView added by init.
            TextView row = (TextView) getChildAt(i);
            // Compared by reference, so only the row built for this exact item is highlighted.
            row.setTextColor(getResources().getColor(row.getTag() == item ? R.color.linearitem_button : R.color.linearitem_title));
        }
    }

    public interface DropdownListListener {
        void onDropdownOpened(DropdownListView dropdownList);

        void onDropdownDismissed();

        void onOrderSelected(DropdownListView dropdownList);
    }
}
