package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppInfo2;

import java.util.Comparator;

/**
 * Orders apps by package size, largest first: sizes 10 and 20 sort as 20, 10. One shared instance
 * is used, since it holds no state.
 */
final class UserAppSizeComparator implements Comparator<AppInfo2> {

    private static final UserAppSizeComparator instance = new UserAppSizeComparator();

    private UserAppSizeComparator() {}

    public static Comparator getInstance() {
       return instance;
    }

    @Override
    public int compare(AppInfo2 lhs, AppInfo2 rhs) {
        return Long.compare(rhs.getPkgSize(), lhs.getPkgSize());
    }
}
