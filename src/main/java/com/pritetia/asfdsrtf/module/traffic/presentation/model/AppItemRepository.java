package com.pritetia.asfdsrtf.module.traffic.presentation.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app items of the last traffic list, shared by the list page and the detail page.
 */
public class AppItemRepository {
    private List<TrafficAppItem> items = new ArrayList<>();

    private static class InstanceHolder {
        static final AppItemRepository instance = new AppItemRepository();
    }

    public static AppItemRepository getInstance() {
        return InstanceHolder.instance;
    }

    private AppItemRepository() {
    }

    public void setItems(List<TrafficAppItem> items) {
        this.items = items;
    }

    /**
     * Returns the stored list itself, so changes to its items are seen by every holder.
     */
    public List<TrafficAppItem> getItems() {
        return items;
    }

    /**
     * 根据包名查找应用, 找不到时返回null
     */
    public TrafficAppItem getItem(String pkgName) {
        for (TrafficAppItem item : items) {
            if (item.getPackageName().equals(pkgName)) {
                return item;
            }
        }
        return null;
    }
}
