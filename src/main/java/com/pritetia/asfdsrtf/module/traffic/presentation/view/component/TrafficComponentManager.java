package com.pritetia.asfdsrtf.module.traffic.presentation.view.component;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.application.CcmtApplication;

/**
 * Shared network icons of the traffic pages: 0 Wi-Fi allowed, 1 Wi-Fi blocked, 2 mobile allowed,
 * 3 mobile blocked. Each call returns a new drawable of the cached one, so several views can
 * show the same icon. release() drops the cache; the next getIcon loads it again.
 */
public class TrafficComponentManager {
    private static final int[] ICON_IDS = {R.drawable.traffic_wifi_enabled, R.drawable.traffic_wifi_disabled,
            R.drawable.traffic_mobile_enabled, R.drawable.traffic_mobile_disabled};
    private Drawable[] icons;

    private static class InstanceHolder {
        static final TrafficComponentManager instance = new TrafficComponentManager();
    }

    public static TrafficComponentManager getInstance() {
        return InstanceHolder.instance;
    }

    private TrafficComponentManager() {
    }

    public Drawable getIcon(int index) {
        Resources resources = CcmtApplication.getContext().getResources();
        if (icons == null) {
            icons = new Drawable[ICON_IDS.length];
            for (int i = 0; i < ICON_IDS.length; i++) {
                icons[i] = resources.getDrawable(ICON_IDS[i]);
            }
        }
        return icons[index].getConstantState().newDrawable(resources);
    }

    public void release() {
        icons = null;
    }
}
