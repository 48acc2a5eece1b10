/*
 * Splits the traffic service into a presenter that receives traffic and device events and a view
 * that shows alerts, schedules checks and supplies context.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import android.content.Context;

public interface NetworkContract {
    interface Presenter {
        void updateTraffic(boolean force);

        void onForegroundChanged(boolean foreground);

        void persistTraffic();

        void onNetworkTypeChanged();

        void onScreenOff();

        void onScreenOn();
    }

    interface View {
        /**
         * last is true when usage has reached the full plan total rather than only the warning
         * percentage.
         */
        void showAlert(int mode, boolean last);

        void scheduleCheck(long delayMills);

        Context getContext();

        long getLastUpdateTime();
    }
}
