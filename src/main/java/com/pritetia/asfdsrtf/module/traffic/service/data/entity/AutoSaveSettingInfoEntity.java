/*
 * Holds the data-saving switches, thresholds and the nightly off-window as one mutable bean, and
 * turns the window's "HH:mm" strings into alarm times. The constructor calls reset(), so a fresh
 * object has every field set from version-dependent defaults. copyFrom() overwrites all eleven
 * fields from another instance, and equals() compares all eleven. getAlarmTimes() is static and
 * reads nothing from the instance, so callers pass the strings in themselves.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.entity;

import android.os.Build;

import java.util.Calendar;

/**
 * The data-saving settings. A new entity, and reset(), start from the defaults TrafficPrefs gives
 * for keys never stored.
 */
public class AutoSaveSettingInfoEntity {
    private boolean trafficOverAlertEnabled;
    /**
     * Percent of the plan at which the over-limit warning starts.
     */
    private int trafficLimit;
    /**
     * 1 = disable network and hint the user, 2 = disable network, 3 = hint the user.
     */
    private int trafficHint;
    private boolean newInstalledAppWifiEnabled;
    private boolean newInstalledAppMobileEnabled;
    private boolean timezoneDisableNetworkEnabled;
    /**
     * Start of the off-window as "HH:mm"; reset() sets both time strings, and equals() and
     * hashCode() call methods on both, so they must not be null.
     */
    private String startTime;
    private String endTime;
    private boolean lockDisableNetworkEnabled;
    /**
     * Minutes after screen lock before mobile data is switched off.
     */
    private int lockTimeLength;
    private boolean disableMobileWhenWifiEnabled;

    public AutoSaveSettingInfoEntity() {
        reset();
    }

    /**
     * On Android 5.0 (LOLLIPOP, API 21) and later, the defaults only hint the user (trafficHint 3)
     * and leave the off-window and screen-lock switch-off disabled. Below it, the defaults disable
     * the network and hint (1), with both switches on. Every field is assigned, so a reset also
     * wipes earlier setter calls.
     */
    public void reset() {
        trafficOverAlertEnabled = true;
        trafficLimit = 90;
        trafficHint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3 : 1;
        newInstalledAppWifiEnabled = true;
        newInstalledAppMobileEnabled = true;
        timezoneDisableNetworkEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        startTime = "00:00";
        endTime = "07:00";
        lockDisableNetworkEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        lockTimeLength = 5;
        disableMobileWhenWifiEnabled = true;
    }

    /**
     * Copies every field, sharing the two time strings by reference, which works because String is
     * immutable. When a field is added, keep this method in step with reset(), equals() and
     * toString().
     */
    public void copyFrom(AutoSaveSettingInfoEntity other) {
        trafficOverAlertEnabled = other.trafficOverAlertEnabled;
        trafficLimit = other.trafficLimit;
        trafficHint = other.trafficHint;
        newInstalledAppWifiEnabled = other.newInstalledAppWifiEnabled;
        newInstalledAppMobileEnabled = other.newInstalledAppMobileEnabled;
        timezoneDisableNetworkEnabled = other.timezoneDisableNetworkEnabled;
        startTime = other.startTime;
        endTime = other.endTime;
        lockDisableNetworkEnabled = other.lockDisableNetworkEnabled;
        lockTimeLength = other.lockTimeLength;
        disableMobileWhenWifiEnabled = other.disableMobileWhenWifiEnabled;
    }

    /**
     * The next wall-clock times (now or later) of the two "HH:mm" times, as {start, end}; null when
     * either does not parse.
     */
    public static long[] getAlarmTimes(String start, String end) {
        // Both times are computed inside one try, so a bad start or end gives null for the pair
        // rather than half a result. Null strings, a missing colon ("0700" leaves no parts[1]) or
        // non-digits ("7a:00") throw RuntimeExceptions that land here. Numbers outside the clock,
        // such as "25:00", do not throw, because the default Calendar is lenient and rolls them
        // into the next day.
        try {
            return new long[]{nextTime(start), nextTime(end)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Takes today's date with the given hour and minute and zero seconds, and moves one calendar
     * day ahead if that instant has passed. Example: at 08:15, "07:00" gives tomorrow 07:00 and
     * "23:30" gives today 23:30. The comparison is strict, so a time equal to the current
     * millisecond stays today. Anything after a second colon, as in "07:00:30", is ignored.
     */
    private static long nextTime(String hhmm) {
        String[] parts = hhmm.split(":");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        time.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() < System.currentTimeMillis()) {
            time.add(Calendar.DATE, 1);
        }
        return time.getTimeInMillis();
    }

    public boolean isTrafficOverAlertEnabled() {
        return trafficOverAlertEnabled;
    }

    public void setTrafficOverAlertEnabled(boolean trafficOverAlertEnabled) {
        this.trafficOverAlertEnabled = trafficOverAlertEnabled;
    }

    public int getTrafficLimit() {
        return trafficLimit;
    }

    public void setTrafficLimit(int trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public int getTrafficHint() {
        return trafficHint;
    }

    public void setTrafficHint(int trafficHint) {
        this.trafficHint = trafficHint;
    }

    public boolean isNewInstalledAppWifiEnabled() {
        return newInstalledAppWifiEnabled;
    }

    public void setNewInstalledAppWifiEnabled(boolean newInstalledAppWifiEnabled) {
        this.newInstalledAppWifiEnabled = newInstalledAppWifiEnabled;
    }

    public boolean isNewInstalledAppMobileEnabled() {
        return newInstalledAppMobileEnabled;
    }

    public void setNewInstalledAppMobileEnabled(boolean newInstalledAppMobileEnabled) {
        this.newInstalledAppMobileEnabled = newInstalledAppMobileEnabled;
    }

    public boolean isTimezoneDisableNetworkEnabled() {
        return timezoneDisableNetworkEnabled;
    }

    public void setTimezoneDisableNetworkEnabled(boolean timezoneDisableNetworkEnabled) {
        this.timezoneDisableNetworkEnabled = timezoneDisableNetworkEnabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isLockDisableNetworkEnabled() {
        return lockDisableNetworkEnabled;
    }

    public void setLockDisableNetworkEnabled(boolean lockDisableNetworkEnabled) {
        this.lockDisableNetworkEnabled = lockDisableNetworkEnabled;
    }

    public int getLockTimeLength() {
        return lockTimeLength;
    }

    public void setLockTimeLength(int lockTimeLength) {
        this.lockTimeLength = lockTimeLength;
    }

    public boolean isDisableMobileWhenWifiEnabled() {
        return disableMobileWhenWifiEnabled;
    }

    public void setDisableMobileWhenWifiEnabled(boolean disableMobileWhenWifiEnabled) {
        this.disableMobileWhenWifiEnabled = disableMobileWhenWifiEnabled;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof AutoSaveSettingInfoEntity)) {
            return false;
        }
        AutoSaveSettingInfoEntity other = (AutoSaveSettingInfoEntity) o;
        return trafficOverAlertEnabled == other.trafficOverAlertEnabled && trafficLimit == other.trafficLimit
                && trafficHint == other.trafficHint
                && newInstalledAppWifiEnabled == other.newInstalledAppWifiEnabled
                && newInstalledAppMobileEnabled == other.newInstalledAppMobileEnabled
                && timezoneDisableNetworkEnabled == other.timezoneDisableNetworkEnabled
                && startTime.equals(other.startTime) && endTime.equals(other.endTime)
                && lockDisableNetworkEnabled == other.lockDisableNetworkEnabled
                && lockTimeLength == other.lockTimeLength
                && disableMobileWhenWifiEnabled == other.disableMobileWhenWifiEnabled;
    }

    @Override
    public int hashCode() {
        // Hashes only the two time strings. Objects equal under equals() have equal times and so
        // equal hashes, while settings that differ only in switches share a hash. Like equals(),
        // it needs both strings non-null.
        return startTime.hashCode() * 31 + endTime.hashCode();
    }

    @Override
    public String toString() {
        return "AutoSaveSettingInfoEntity{overAlert=" + trafficOverAlertEnabled + " limit=" + trafficLimit
                + " hint=" + trafficHint + " newAppWifi=" + newInstalledAppWifiEnabled
                + " newAppMobile=" + newInstalledAppMobileEnabled + " timezone=" + timezoneDisableNetworkEnabled
                + " " + startTime + "-" + endTime + " lock=" + lockDisableNetworkEnabled
                + " lockTime=" + lockTimeLength + " disableMobileWhenWifi=" + disableMobileWhenWifiEnabled + "}";
    }
}
