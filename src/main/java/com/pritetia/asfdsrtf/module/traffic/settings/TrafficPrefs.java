/*
 * Stores traffic accounting, alert and network-lock settings in the "netserver_setting_pref"
 * preference file through one lazily created shared instance. Each value is a getter and setter
 * pair over a fixed key, and the fallback passed to get decides what is returned before anything
 * has been stored. A few of those fallbacks depend on the running SDK level. Mobile and Wi-Fi
 * figures are kept under parallel keys, and no method derives one value from another, so callers
 * must keep related values such as cycle start and end consistent themselves.
 */
package com.pritetia.asfdsrtf.module.traffic.settings;

import android.content.Context;
import android.os.Build;

import com.pritetia.asfdsrtf.base.preference.PreferenceBase;
import com.pritetia.asfdsrtf.base.utils.Logger;

public class TrafficPrefs extends PreferenceBase {
    /**
     * Uses the same holder idiom as AppSettings: the instance is built on the first access of
     * InstanceHolder.
     */
    public static TrafficPrefs getInstance() {
        return TrafficPrefs.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final TrafficPrefs instance = new TrafficPrefs();
    }

    /**
     * Uses a file separate from the one AppSettings uses, so a key name used in both classes
     * refers to two different values.
     */
    private TrafficPrefs() {
        super("netserver_setting_pref", Context.MODE_PRIVATE);
    }

    public void setTotalMobile(long total) {
        set("traffic_total_mobile", total);
    }

    /**
     * Returns 0 until a total has been stored; the value is a long, so totals beyond the int range
     * are kept whole.
     */
    public long getTotalMobile() {
        return get("traffic_total_mobile", 0L);
    }

    public void setTotalWifi(long total) {
        set("traffic_total_wifi", total);
    }

    public long getTotalWifi() {
        return get("traffic_total_wifi", 0L);
    }

    public void setTimePerCycleWifi(int cycle) {
        set("traffic_time_per_cycle_wifi", cycle);
    }

    public int getTimePerCycleWifi() {
        return get("traffic_time_per_cycle_wifi", 0);
    }

    public void setTimePerCycleMobile(int cycle) {
        set("traffic_time_per_cycle_mobile", cycle);
    }

    public int getTimePerCycleMobile() {
        return get("traffic_time_per_cycle_mobile", 0);
    }

    public void setCycleTypeWifi(int cycleType) {
        set("traffic_cycletype_wifi", cycleType);
    }

    public int getCycleTypeWifi() {
        return get("traffic_cycletype_wifi", 0);
    }

    public void setCycleTypeMobile(int cycleType) {
        set("traffic_cycletype_mobile", cycleType);
    }

    public int getCycleTypeMobile() {
        return get("traffic_cycletype_mobile", 0);
    }

    public void setStartDayWifi(int day) {
        set("traffic_startday_wifi", day);
    }

    public int getStartDayWifi() {
        return get("traffic_startday_wifi", 0);
    }

    public void setStartDayMobile(int startDay) {
        set("traffic_startday_mobile", startDay);
    }

    public int getStartDayMobile() {
        return get("traffic_startday_mobile", 0);
    }

    public long getUsedMobile() {
        return get("traffic_used_mobile", 0L);
    }

    /**
     * Logs each write under the NetworkService tag before storing it; setUsedWifi below does the
     * same for the Wi-Fi counter.
     */
    public void setUsedMobile(long used) {
        Logger.log("NetworkService", "setMobileUsedTraffic used=" + used);
        set("traffic_used_mobile", used);
    }

    public long getUsedWifi() {
        return get("traffic_used_wifi", 0L);
    }

    public void setUsedWifi(long used) {
        Logger.log("NetworkService", "setWifiUsedTraffic used=" + used);
        set("traffic_used_wifi", used);
    }

    public void setTotalForDisplayMobile(long total) {
        set("traffic_total_for_display_mobile", total);
    }

    public long getTotalForDisplayMobile() {
        return get("traffic_total_for_display_mobile", 0L);
    }

    public void setUnitForDisplayMobile(int unit) {
        set("traffic_unit_for_display_mobile", unit);
    }

    public int getUnitForDisplayMobile() {
        return get("traffic_unit_for_display_mobile", 0);
    }

    public void setTotalForDisplayWifi(long total) {
        set("traffic_total_for_display_wifi", total);
    }

    public long getTotalForDisplayWifi() {
        return get("traffic_total_for_display_wifi", 0L);
    }

    public void setUnitForDisplayWifi(int unit) {
        set("traffic_unit_for_display_wifi", unit);
    }

    public int getUnitForDisplayWifi() {
        return get("traffic_unit_for_display_wifi", 0);
    }

    /**
     * Returns -1 until a cycle start has been stored, which keeps an unset cycle apart from any
     * real stored time; the three cycle getters below use the same fallback.
     */
    public long getCycleStartWifi() {
        return get("traffic_cycle_starttime_wifi", -1L);
    }

    public void setCycleStartWifi(long startTime) {
        set("traffic_cycle_starttime_wifi", startTime);
    }

    public long getCycleEndWifi() {
        return get("traffic_cycle_endtime_wifi", -1L);
    }

    public void setCycleEndWifi(long endTime) {
        set("traffic_cycle_endtime_wifi", endTime);
    }

    public long getCycleStartMobile() {
        return get("traffic_cycle_starttime_mobile", -1L);
    }

    public void setCycleStartMobile(long startTime) {
        set("traffic_cycle_starttime_mobile", startTime);
    }

    public long getCycleEndMobile() {
        return get("traffic_cycle_endtime_mobile", -1L);
    }

    public void setCycleEndMobile(long endTime) {
        set("traffic_cycle_endtime_mobile", endTime);
    }

    public void setOverDialogShow(boolean overDialogShow) {
        set("traffic_over_dialog_show", overDialogShow);
    }

    /**
     * Both dialog flags fall back to true, so the dialogs count as enabled until a setter stores
     * false.
     */
    public boolean isOverDialogShow() {
        return get("traffic_over_dialog_show", true);
    }

    public void setOverAlertDialogShow(boolean overAlertDialogShow) {
        set("traffic_over_alert_dialog_show", overAlertDialogShow);
    }

    public boolean isOverAlertDialogShow() {
        return get("traffic_over_alert_dialog_show", true);
    }


    /**
     * The only setter in this class that follows set with an explicit commit call.
     */
    public void setSaveSwitch(boolean option) {
        set("traffic_save_switch", option);
        commit();
    }

    public boolean isSaveSwitch() {
        return get("traffic_save_switch", false);
    }

    public void setLockScreenMobileStatus(boolean status) {
        set("lock_screen_mobile_status", status);
    }

    public boolean isLockScreenMobileStatus() {
        return get("lock_screen_mobile_status", false);
    }

    public boolean isLockScreenWifiStatus() {
        return get("lock_screen_wifi_status", false);
    }

    public void setAlarmMobileStatus(boolean status) {
        set("alarm_mobile_status", status);
    }


    public boolean isAlarmMobileStatus() {
        return get("alarm_mobile_status", false);
    }

    public void setAlarmWifiStatus(boolean status) {
        set("alarm_wifi_status", status);
    }

    public boolean isAlarmWifiStatus() {
        return get("alarm_wifi_status", false);
    }

    public void setDisableNetworkLockTimeLength(int length) {
        set("traffic_disable_network_lock_time_length", length);
    }

    /**
     * Falls back to 5 when no length has been stored; the setter accepts any int without a range
     * check.
     */
    public int getDisableNetworkLockTimeLength() {
        return get("traffic_disable_network_lock_time_length", 5);
    }

    public void setDisableMobileWhenWifiOpen(boolean enable) {
        set("traffic_disable_mobile_when_wifi_open", enable);
    }

    /**
     * Falls back to true, so this option counts as on until a caller stores false.
     */
    public boolean isDisableMobileWhenWifiOpen() {
        return get("traffic_disable_mobile_when_wifi_open", true);
    }

    public void setDisableNetworkLockSwitcher(boolean enable) {
        set("traffic_disable_network_lock_switcher", enable);
    }

    /**
     * With nothing stored, the fallback comes from comparing SDK_INT with LOLLIPOP (API 21): it is
     * true on API 19 and false on API 21 or 23.
     */
    public boolean isDisableNetworkLockSwitcher() {
        //android5.0及以上默认关闭
        return get("traffic_disable_network_lock_switcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }


    public void setDisableNetworkTimezoneEnd(String time) {
        set("traffic_disable_network_timezone_end", time);
    }

    /**
     * Start and end are plain strings that are returned exactly as stored. With neither stored,
     * the window runs from "00:00" to "07:00".
     */
    public String getDisableNetworkTimezoneEnd() {
        return get("traffic_disable_network_timezone_end", "07:00");
    }

    public void setDisableNetworkTimezoneStart(String time) {
        set("traffic_disable_network_timezone_start", time);
    }

    public String getDisableNetworkTimezoneStart() {
        return get("traffic_disable_network_timezone_start", "00:00");
    }

    public void setDisableNetworkTimezoneSwitcher(boolean enable) {
        set("traffic_disable_network_timezone_switcher", enable);
    }

    /**
     * Follows the same SDK-based fallback as isDisableNetworkLockSwitcher, so the two switches
     * start out equal on any device.
     */
    public boolean isDisableNetworkTimezoneSwitcher() {
        //android5.0及以上默认关闭
        return get("traffic_disable_network_timezone_switcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }

    public void setNewAppDefaultMobileSwitcher(boolean enable) {
        set("traffic_new_app_default_mobile_switcher", enable);
    }

    /**
     * The new-app defaults for mobile and Wi-Fi both fall back to true.
     */
    public boolean isNewAppDefaultMobileSwitcher() {
        return get("traffic_new_app_default_mobile_switcher", true);
    }

    public void setNewAppDefaultWifiSwitcher(boolean enable) {
        set("traffic_new_app_default_wifi_switcher", enable);
    }

    public boolean isNewAppDefaultWifiSwitcher() {
        return get("traffic_new_app_default_wifi_switcher", true);
    }

    public void setOverAlertSwitchHint(int hint) {
        set("traffic_over_alert_switch_hint", hint);
    }

    /**
     * The fallback is 3 from API 21 onward and 1 below it; a stored hint replaces either value.
     */
    public int getOverAlertSwitchHint() {
        // default depends on the Android version
        return get("traffic_over_alert_switch_hint", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3 : 1);
    }

    public void setOverAlertSwitchLimit(int percent) {
        set("traffic_over_alert_switch_limit", percent);
    }

    /**
     * Falls back to 90 when unset; the setter stores any int, so callers must keep the percentage
     * in range.
     */
    public int getOverAlertSwitchLimit() {
        return get("traffic_over_alert_switch_limit", 90);
    }

    public void setOverAlertSwitch(boolean enable) {
        set("traffic_over_alert_switch", enable);
    }

    public boolean isOverAlertSwitch() {
        return get("traffic_over_alert_switch", true);
    }

    /**
     * This class only writes this flag and the updated flag below; neither has a getter here.
     */
    public void setPackageInfoChanged(boolean changed) {
        set("traffic_package_info_changed", changed);
    }

    public void setPackageInfoUpdated(boolean updated) {
        set("traffic_package_info_updated", updated);
    }

    /**
     * Returns 0 until a time has been stored through setStasTrafficTime.
     */
    public long getStasTrafficTime() {
        return get("stas_traffic_time", 0L);
    }

    public void setStasTrafficTime(long stasTrafficTime) {
        set("stas_traffic_time", stasTrafficTime);
    }
}
