/*
 * Declares the battery screen's presenter lifecycle (start, data delivery, stop) and the view
 * operations it drives: the app list, a summary, other apps, a context and finishing the screen.
 */
package com.pritetia.asfdsrtf.module.battery.contract;

import android.content.Context;

import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;

import java.util.List;

public interface BatteryContract {

    interface Presenter {
        void start();
        void onDataLoaded(List<BatteryItem> batteryItemList);
        void stop();
    }

    interface View {
        void showAppList(List<BatteryItem> usageList);

        void showSummary(boolean isAdvanced, int usageLevel);

        void showOtherApps(List<BatteryItem> otherApps);

        Context getContext();

        void finish();
    }
}
