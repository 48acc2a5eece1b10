package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppInfo2;

import java.util.Comparator;

/**
 * Orders apps by name, ignoring case, so "apple" comes before "Banana". Both names must be
 * non-null.
 */
final class SystemAppNameComparator implements Comparator<AppInfo2> {

    private static final SystemAppNameComparator instance = new SystemAppNameComparator();

    private SystemAppNameComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(AppInfo2 lhs, AppInfo2 rhs) {
        return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
    }
}
