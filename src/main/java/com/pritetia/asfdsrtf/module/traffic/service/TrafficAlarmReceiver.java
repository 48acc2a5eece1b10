/*
 * Receives the two daily timed-save alarms that TrafficAlarms sets (traffic_intent_type 256 at the
 * start of the window, 512 at its end) and switches mobile data off for the window and back on
 * after it.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.NetworkUtils;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

public class TrafficAlarmReceiver extends BroadcastReceiver {

    /**
     * Acts only while the master switch and timed saving are both on, the state in which the
     * alarms are armed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        TrafficPrefs prefs = TrafficPrefs.getInstance();
        int type = intent.getIntExtra("traffic_intent_type", 0);
        Logger.log("NetworkService", "alarm type=" + type + " switch=" + prefs.isSaveSwitch() + " timing=" + prefs.isDisableNetworkTimezoneSwitcher());
        if (!prefs.isSaveSwitch() || !prefs.isDisableNetworkTimezoneSwitcher()) {
            return;
        }
        if (type == 256) {
            // Records whether mobile data was connected, so the end alarm reopens it only if it
            // was on before.
            prefs.setAlarmMobileStatus(NetworkUtils.isMobileConnected(context));
            NetworkUtils.closeMobileNetwork(context);
        } else if (type == 512 && prefs.isAlarmMobileStatus()) {
            NetworkUtils.openMobileNetwork(context);
        }
    }
}
