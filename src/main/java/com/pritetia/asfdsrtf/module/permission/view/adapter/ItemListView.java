/*
 * Accepts a list of items and can be told to redraw them.
 */
package com.pritetia.asfdsrtf.module.permission.view.adapter;

import java.util.List;

public interface ItemListView<T> {
    void setItems(List<T> items);

    void notifyDataSetChanged();
}
