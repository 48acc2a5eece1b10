package com.pritetia.asfdsrtf.module.permission.view.adapter;

import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;

import java.util.Comparator;

/**
 * Raw comparator that forwards to the adapter, so the order follows the adapter's op. Both
 * elements must be AppPermission.
 */
final class OpComparator implements Comparator {
    private final AppOpAdapter adapter;

    private OpComparator(AppOpAdapter adapter) {
        this.adapter = adapter;
    }

    public static Comparator create(AppOpAdapter adapter) {
        return new OpComparator(adapter);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.adapter.compareByOp((AppPermission) o1, (AppPermission) o2);
    }
}
