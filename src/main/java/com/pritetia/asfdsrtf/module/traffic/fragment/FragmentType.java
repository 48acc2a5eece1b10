/*
 * Lists the screen types and converts each between constant, name and ordinal; fromOrdinal maps
 * any out-of-range index to the first constant.
 */
package com.pritetia.asfdsrtf.module.traffic.fragment;

/**
 * 界面 Fragment 类型
 */

public enum FragmentType {
    ROOT_FRAGMENT,
    PKG_SETTING_FRAGMENT,
    AUTOSAVE_SETTING_FRAGMENT,
    TRAFFIC_DETAIL_FRAGMENT,
    ;

    /**
     * valueOf is exact and case-sensitive: an unknown name throws IllegalArgumentException and
     * null throws NullPointerException.
     */
    public static FragmentType fromName(String name) {
        return FragmentType.valueOf(name);
    }
    public static String nameOf(FragmentType fragmentType) {
        return fragmentType.name();
    }

    public static int ordinalOf(FragmentType fragmentType) {
        return fragmentType.ordinal();
    }

    /**
     * 根据Ordinal查找FragmentType，当ordinal非法的时候，返回FragmentType.ROOT_FRAGMENT
     */
    public static FragmentType fromOrdinal(int ordinal) {

        // Example: with four constants, -1 or 4 becomes 0 and yields ROOT_FRAGMENT, while 3 yields
        // TRAFFIC_DETAIL_FRAGMENT; reordering the constants changes which constant each stored
        // ordinal maps to.
        if (ordinal < 0 || ordinal >= FragmentType.values().length) {
            ordinal = 0;
        }
        return FragmentType.values()[ordinal];
    }
}
