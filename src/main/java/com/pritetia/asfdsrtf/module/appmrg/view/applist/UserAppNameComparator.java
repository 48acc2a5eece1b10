/*
 * Orders user apps by app name, ignoring case, so "apple" sorts before "Banana". A single
 * stateless instance is shared and returned as a raw Comparator.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.Comparator;

final class UserAppNameComparator implements Comparator<AppMgrItem> {

    private static final UserAppNameComparator instance = new UserAppNameComparator();

    private UserAppNameComparator() {}

    public static Comparator getInstance() {
       return instance;
    }

    @Override
    public int compare(AppMgrItem lhs, AppMgrItem rhs) {
        return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
    }
}
