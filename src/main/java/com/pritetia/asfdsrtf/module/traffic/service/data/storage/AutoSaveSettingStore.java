package com.pritetia.asfdsrtf.module.traffic.service.data.storage;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

/**
 * Maps AutoSaveSettingInfoEntity one-to-one onto TrafficPrefs in both directions. Field names must
 * stay paired between read and save.
 */
public class AutoSaveSettingStore {
    private static AutoSaveSettingStore instance = null;
    private TrafficPrefs settings;

    private AutoSaveSettingStore() {
        settings = TrafficPrefs.getInstance();
    }

    /**
     * Lazily creates the single store, which then keeps the TrafficPrefs instance it got at
     * creation.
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

    /**
     * Builds a new entity on every call, so edits to it reach storage only through
     * saveAutoSaveSetting.
     */
    public AutoSaveSettingInfoEntity readAutoSaveSetting() {
        AutoSaveSettingInfoEntity info = new AutoSaveSettingInfoEntity();
        info.setOverAlertSwitch(settings.isOverAlertSwitch());
        info.setOverAlertSwitchLimit(settings.getOverAlertSwitchLimit());
        info.setOverAlertSwitchHint(settings.getOverAlertSwitchHint());
        info.setNewAppDefaultWifiSwitcher(settings.isNewAppDefaultWifiSwitcher());
        info.setNewAppDefaultMobileSwitcher(settings.isNewAppDefaultMobileSwitcher());
        info.setDisableNetworkTimezoneSwitcher(settings.isDisableNetworkTimezoneSwitcher());
        info.setDisableNetworkTimezoneStart(settings.getDisableNetworkTimezoneStart());
        info.setDisableNetworkTimezoneEnd(settings.getDisableNetworkTimezoneEnd());
        info.setDisableNetworkLockSwitcher(settings.isDisableNetworkLockSwitcher());
        info.setDisableNetworkLockTimeLength(settings.getDisableNetworkLockTimeLength());
        info.setDisableMobileWhenWifiOpen(settings.isDisableMobileWhenWifiOpen());
        return info;
    }

    /**
     * Every field is written from the entity, so unset fields overwrite stored ones with whatever
     * the entity holds. commit() runs once, after all eleven setters.
     */
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity info) {
        settings.setOverAlertSwitch(info.isOverAlertSwitch());
        settings.setOverAlertSwitchLimit(info.getOverAlertSwitchLimit());
        settings.setOverAlertSwitchHint(info.getOverAlertSwitchHint());
        settings.setNewAppDefaultWifiSwitcher(info.isNewAppDefaultWifiSwitcher());
        settings.setNewAppDefaultMobileSwitcher(info.isNewAppDefaultMobileSwitcher());
        settings.setDisableNetworkTimezoneSwitcher(info.isDisableNetworkTimezoneSwitcher());
        settings.setDisableNetworkTimezoneStart(info.getDisableNetworkTimezoneStart());
        settings.setDisableNetworkTimezoneEnd(info.getDisableNetworkTimezoneEnd());
        settings.setDisableNetworkLockSwitcher(info.isDisableNetworkLockSwitcher());
        settings.setDisableNetworkLockTimeLength(info.getDisableNetworkLockTimeLength());
        settings.setDisableMobileWhenWifiOpen(info.isDisableMobileWhenWifiOpen());
        settings.commit();
    }
}
