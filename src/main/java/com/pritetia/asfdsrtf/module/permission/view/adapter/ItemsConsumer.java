/*
 * Accepts a replacement list of items of type T.
 */
package com.pritetia.asfdsrtf.module.permission.view.adapter;

import java.util.List;

public interface ItemsConsumer<T> {
    void setItems(List<T> items);
}
