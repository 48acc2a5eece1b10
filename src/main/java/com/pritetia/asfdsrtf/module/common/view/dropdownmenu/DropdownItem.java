/*
 * Holds one menu entry: the label shown, an id matched against the selectedId passed to init, and
 * a tag.
 */
package com.pritetia.asfdsrtf.module.common.view.dropdownmenu;

/**
 * 下拉菜单的一项：显示文字、id和标签。
 */
public class DropdownItem {
    public String label;
    public int id;
    public String tag;

    public DropdownItem(String label, int id, String tag) {
        this.label = label;
        this.id = id;
        this.tag = tag;
    }
}
