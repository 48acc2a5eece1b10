/*
 * Orders user apps by package size, largest first, because the arguments to Long.compare are
 * swapped. Comparing lhs size 4 with rhs size 6 gives Long.compare(6, 4) = 1, so 6 comes first.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.Comparator;

final class UserAppSizeComparator implements Comparator<AppMgrItem> {

    private static final UserAppSizeComparator instance = new UserAppSizeComparator();

    private UserAppSizeComparator() {}

    public static Comparator getInstance() {
       return instance;
    }

    @Override
    public int compare(AppMgrItem lhs, AppMgrItem rhs) {
        return Long.compare(rhs.getPkgSize(), lhs.getPkgSize());
    }
}
