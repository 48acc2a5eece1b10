/*
 * Supplies one comparator for cache items, keyed on the size field alone.
 */
package com.pritetia.asfdsrtf.module.clean.view;

import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;

import java.util.Comparator;

/**
 * 类说明：缓存条目排序，大的在前
 */
class ComparatorFactory {

    static Comparator<CacheItemInfo> create() {
        // Swapped Long.compare arguments sort descending with no subtraction overflow.
        return (lhs, rhs) -> Long.compare(rhs.size, lhs.size);
    }
}
