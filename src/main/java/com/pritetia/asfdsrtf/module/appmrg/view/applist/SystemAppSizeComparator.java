/*
 * Orders AppMgrItem values by package size, largest first, because rhs and lhs are swapped. Sizes
 * 3 and 9 compare as Long.compare(9, 3) = 1, so 9 sorts ahead.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.Comparator;

final class SystemAppSizeComparator implements Comparator<AppMgrItem> {

    private static final SystemAppSizeComparator instance = new SystemAppSizeComparator();

    private SystemAppSizeComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(AppMgrItem lhs, AppMgrItem rhs) {
        return Long.compare(rhs.getPkgSize(), lhs.getPkgSize());
    }
}
