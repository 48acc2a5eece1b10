/*
 * Copies the automatic settings between one entity and the shared TrafficPrefs, eleven values each
 * way, in the same order for reading and saving. The store keeps no copy of its own. Each read
 * builds a new entity from the current preferences, and changes made to that entity stay local
 * until it is passed back to saveAutoSaveSetting.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.storage;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

public class AutoSaveSettingStore {
    private static AutoSaveSettingStore instance = null;
    private TrafficPrefs settings;

    private AutoSaveSettingStore() {
        settings = TrafficPrefs.getInstance();
    }

    /**
     * Lazy creation with a second null check inside the class lock, so two threads racing on first
     * use still end up with one store.
     */
    public static AutoSaveSettingStore getInstance() {
        if (instance == null) {
            synchronized (AutoSaveSettingStore.class) {
                if (instance == null) {
                    instance = new AutoSaveSettingStore();
                }
            }
        }

        return instance;
    }

    public AutoSaveSettingInfoEntity readAutoSaveSetting() {
        // A new entity is built on every call, so the caller may change it without touching the
        // stored values.
        AutoSaveSettingInfoEntity info = new AutoSaveSettingInfoEntity();
        info.setTrafficOverAlertEnabled(settings.isOverAlertSwitch());
        info.setTrafficLimit(settings.getOverAlertSwitchLimit());
        info.setTrafficHint(settings.getOverAlertSwitchHint());
        info.setNewInstalledAppWifiEnabled(settings.isNewAppDefaultWifiSwitcher());
        info.setNewInstalledAppMobileEnabled(settings.isNewAppDefaultMobileSwitcher());
        info.setTimezoneDisableNetworkEnabled(settings.isDisableNetworkTimezoneSwitcher());
        info.setStartTime(settings.getDisableNetworkTimezoneStart());
        info.setEndTime(settings.getDisableNetworkTimezoneEnd());
        info.setLockDisableNetworkEnabled(settings.isDisableNetworkLockSwitcher());
        info.setLockTimeLength(settings.getDisableNetworkLockTimeLength());
        info.setDisableMobileWhenWifiEnabled(settings.isDisableMobileWhenWifiOpen());
        return info;
    }

    /**
     * A null info fails with NullPointerException at the first getter, before anything is written.
     */
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity info) {
        settings.setOverAlertSwitch(info.isTrafficOverAlertEnabled());
        settings.setOverAlertSwitchLimit(info.getTrafficLimit());
        settings.setOverAlertSwitchHint(info.getTrafficHint());
        settings.setNewAppDefaultWifiSwitcher(info.isNewInstalledAppWifiEnabled());
        settings.setNewAppDefaultMobileSwitcher(info.isNewInstalledAppMobileEnabled());
        settings.setDisableNetworkTimezoneSwitcher(info.isTimezoneDisableNetworkEnabled());
        settings.setDisableNetworkTimezoneStart(info.getStartTime());
        settings.setDisableNetworkTimezoneEnd(info.getEndTime());
        settings.setDisableNetworkLockSwitcher(info.isLockDisableNetworkEnabled());
        settings.setDisableNetworkLockTimeLength(info.getLockTimeLength());
        settings.setDisableMobileWhenWifiOpen(info.isDisableMobileWhenWifiEnabled());
        // commit runs once, after all eleven values are set, so any field added to this method
        // must be set before it.
        settings.commit();
    }
}
