/*
 * Sets and cancels the two daily wake-up alarms that start and end timed data saving. Both
 * PendingIntents are built once when the class loads and then reused, so a cancel matches exactly
 * the intent an earlier set registered.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;

class TrafficAlarms {
    /**
     * Index 0 holds the start alarm (request code 256) and index 1 the end alarm (request code
     * 512).
     */
    private static PendingIntent[] pendingIntents;

    static {
        initPendingIntents();
    }

    public static void setAlarm(Context context, long alarm_time, int requestCode) {
        Logger.log("NetworkService", " requestCode=" + requestCode + "  alarm_time=" + SizeFormatter.format(alarm_time) + ", " + alarm_time);
        int index;
        // Any request code other than 256 is mapped to the end alarm.
        if (requestCode == 256) {
            index = 0;

        } else {
            index = 1;
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A repeating RTC_WAKEUP alarm with the same PendingIntent replaces the earlier one. It
        // fires at the given wall-clock time and then once a day, waking the device.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarm_time, AlarmManager.INTERVAL_DAY, pendingIntents[index]);
        Logger.log("NetworkService", " reset");
    }

    public static void cancelAlarm(Context context, int requestCode) {

        Logger.log("NetworkService", " requestCode=" + requestCode);
        int index;
        if (requestCode == 256) {
            index = 0;

        } else {
            index = 1;
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntents[index]);
    }

    /**
     * Both intents share one action and differ in their request code and their traffic_intent_type
     * extra, which lets the receiver tell start from end. FLAG_CANCEL_CURRENT drops any matching
     * PendingIntent left from earlier, and the application context keeps the intents independent
     * of any caller's context.
     */
    private static void initPendingIntents() {
        Logger.log("NetworkService", "init");
        pendingIntents = new PendingIntent[2];
        Intent startAlarmIntent = new Intent(CcmtApplication.getInstance(), TrafficAlarmReceiver.class);
        startAlarmIntent.setAction("com.pritetia.asfdsrtf.TRAFFICALARMRECEIVER");
        startAlarmIntent.putExtra("traffic_intent_type", 256);
        pendingIntents[0] = PendingIntent.getBroadcast(CcmtApplication.getInstance(), 256, startAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent endAlarmIntent = new Intent(CcmtApplication.getInstance(), TrafficAlarmReceiver.class);
        endAlarmIntent.setAction("com.pritetia.asfdsrtf.TRAFFICALARMRECEIVER");
        endAlarmIntent.putExtra("traffic_intent_type", 512);
        pendingIntents[1] = PendingIntent.getBroadcast(CcmtApplication.getInstance(), 512, endAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
