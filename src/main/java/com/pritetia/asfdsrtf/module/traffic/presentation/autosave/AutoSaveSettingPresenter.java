/*
 * Edits the auto-save traffic settings on a working copy while keeping a saved copy as the
 * baseline; isChanged compares the two. Each view passed to bindItem gets an Updater keyed by its
 * FunctionType. A change goes from onItemClick or a dialog listener's select call into
 * updateValue, which checks permission, writes the value with putValue, then redraws that one item
 * through its Updater, which reads it back with getValue. onCreate loads the stored settings
 * asynchronously, and onDialogAction either saves or saves and starts the service before closing
 * the page.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.AppUninstaller;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.traffic.domain.interactor.autosave.SettingLoader;
import com.pritetia.asfdsrtf.module.traffic.domain.interactor.autosave.SettingSaver;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.autosave.AutoSaveUpdateUseCase;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficSettingContract;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

public class AutoSaveSettingPresenter extends BasePresenter implements TrafficSettingContract.TrafficSettingPresenter {
    /**
     * Maps a radio index from the lock time length dialog to the stored length, used by
     * selectLength: index 2 stores 10, and bindLength formats that number with a string resource.
     */
    public static final int[] TIME_LENGTH_OPTIONS = {1, 5, 10, 15, 30};
    private TrafficSettingContract.TrafficSettingPage view;
    private SettingLoader settingLoader;
    /**
     * 保存的设置
     */
    private AutoSaveSettingInfoEntity savedSettings;
    /**
     * 正在编辑的设置
     */
    private AutoSaveSettingInfoEntity workingSettings;
    /**
     * One Updater per bound FunctionType; sized to the enum's constant count, and rebinding a type
     * replaces the earlier Updater.
     */
    private ArrayMap<FunctionType, Updater> updaters;
    private SettingSaver settingSaver;
    private AutoSaveUpdateUseCase serviceController;

    public AutoSaveSettingPresenter(TrafficSettingContract.TrafficSettingPage view) {
        super(view);
        this.view = view;
        updaters = new ArrayMap<>(FunctionType.values().length);
        workingSettings = new AutoSaveSettingInfoEntity();
        savedSettings = new AutoSaveSettingInfoEntity();
        settingLoader = new SettingLoader();
        settingSaver = new SettingSaver();
        serviceController = new AutoSaveUpdateUseCase();
    }

    /**
     * Redraws every bound item from workingSettings; items never passed to bindItem are not
     * touched.
     */
    @Override
    public void refreshAll() {
        for (Updater item : updaters.values()) {
            item.update();
        }
    }

    @Override
    public void onCreate() {
        // The load result arrives through the callback; the second argument passes no parameters
        // to the loader.
        settingLoader.execute(new UseCaseCallback() {
            @Override
            public void onResult(Object data) {
                onEntityLoaded((AutoSaveSettingInfoEntity)data);
            }

            public void onEntityLoaded(AutoSaveSettingInfoEntity entity) {
                if (entity != null) {
                    // Overwrites the working copy only while the page is not editing and the
                    // loaded values differ, so user input is not replaced and no redraw happens
                    // when nothing changed.
                    if (!view.isEditing() && !workingSettings.equals(entity)) {
                        workingSettings.copyFrom(entity);
                        refreshAll();
                    }

                    // The baseline becomes the loaded entity, so edits made before it arrived
                    // still count as changes.
                    savedSettings.copyFrom(entity);
                }
            }
        }, null);

        // Paints all bound items from the current working copy right away, without waiting for the
        // loader; the callback repaints later only under the conditions above.
        refreshAll();
    }

    /**
     * Cancels the loader, saver and service use case when the page goes away.
     */
    @Override
    public void onDestroy() {
        settingLoader.cancel();
        settingSaver.cancel();
        serviceController.cancel();
    }

    @Override
    public void onDialogAction(int which) {
        switch (which) {
            //保存并开启
            case 1:
                // Saves and redraws only when the working copy differs from the baseline; the
                // service update below runs either way, with true passed as its parameter.
                if (isChanged()) {
                    saveSettings();
                    refreshAll();
                }
                serviceController.execute(UseCaseCallback.empty(), true);
                //toast提示设置已应用
                ToastUtils.show(context, R.string.traffic_auto_save_setting_apply_toast);
                view.close();
                break;
            //仅保存
            case 2:
                // Saves even when nothing changed. Any other which value is ignored and the page
                // stays open.
                saveSettings();
                view.close();
                break;
            default:
                break;
        }
    }

    /**
     * Resets only the working copy; savedSettings is kept, so isChanged then compares the reset
     * values against the last baseline.
     */
    @Override
    public void clearWorkingSettings() {
        workingSettings.reset();
        refreshAll();
    }

    @Override
    public void bindItem(FunctionType type, View view) {
        Updater item = null;
        switch (type) {
            case TRAFFIC_OVER_ALERT_SWITCH:
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
            case LOCK_DISALBE_NETWORK_SWITCH:
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
            case NEW_INSTALLED_APP_WIFI_SWITCH:
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                item = SwitchUpdater.create(this, view, type);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                item = HintUpdater.create(this, view, type);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                item = PercentUpdater.create(this, view, type);
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                item = TimeTextUpdater.create(this, view, type);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                item = LengthUpdater.create(this, view, type);

                break;
            default:
                break;
        }

        if (item != null) {
            updaters.put(type, item);
        }
    }

    /**
     * Hands the switch state to the page instead of setting it on the view, so the page decides
     * how a switch is drawn; the value must be a Boolean or the cast fails.
     */
    void bindSwitch(View view, FunctionType type) {
        this.view.setSwitchState(view, (Boolean) getValue(type));
        ViewUtils.invalidateView(view);
    }

    /**
     * Shows the stored limit with a percent sign, e.g. 70 becomes "70%"; views that are not
     * LinearItemView are skipped silently.
     */
    void bindPercent(View view, FunctionType type) {
        if (view instanceof LinearItemView) {
            ((LinearItemView) view).setValue(Integer.toString((Integer) getValue(type)) + "%");
            ViewUtils.invalidateView(view);
        }
    }

    /**
     * The hint is stored 1-based, so 1 subtracts to index 0 of the page's hint titles and a stored
     * 2 shows titles[1]; a stored 0 would index -1.
     */
    void bindHint(View view, FunctionType type) {
        if (view instanceof LinearItemView) {
            ((LinearItemView) view).setValue(this.view.getTrafficAlertHintTitles()[(Integer) getValue(type) - 1]);
            ViewUtils.invalidateView(view);
        }
    }

    /**
     * Shows the stored start or end time string as the text of a TextView.
     */
    void bindText(View view, FunctionType type) {
        if (view instanceof TextView) {
            ((TextView)view).setText((CharSequence)getValue(type));
            ViewUtils.invalidateView(view);
        }
    }

    void bindLength(View view, FunctionType type) {
        if (view instanceof LinearItemView) {
            ((LinearItemView)view).setValue(context.getResources().getString(R.string.traffic_lock_disable_net_select_item, (Integer)getValue(type)));
            ViewUtils.invalidateView(view);
        }
    }

    /**
     * Writes one setting into the working copy only; the value's runtime type must match the
     * setter (Boolean, Integer or String) or the cast throws ClassCastException. The default
     * branch throws when an enum constant has no case here.
     */
    public <T> void putValue(FunctionType type, T value) {
        switch (type) {
            case TRAFFIC_OVER_ALERT_SWITCH:
                workingSettings.setTrafficOverAlertEnabled((Boolean) value);
                break;
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
                workingSettings.setDisableMobileWhenWifiEnabled((Boolean) value);
                break;
            case LOCK_DISALBE_NETWORK_SWITCH:
                workingSettings.setLockDisableNetworkEnabled((Boolean) value);
                break;
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
                workingSettings.setTimezoneDisableNetworkEnabled((Boolean) value);
                break;
            case NEW_INSTALLED_APP_WIFI_SWITCH:
                workingSettings.setNewInstalledAppWifiEnabled((Boolean) value);
                break;
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                workingSettings.setNewInstalledAppMobileEnabled((Boolean) value);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                workingSettings.setTrafficLimit((Integer) value);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                workingSettings.setTrafficHint((Integer) value);
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
                workingSettings.setEndTime((String)value);
                break;
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                workingSettings.setStartTime((String)value);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                workingSettings.setLockTimeLength((Integer)value);
                break;
            default:
                throw new IllegalArgumentException("请检查FunctionType的功能是否全部实现？");
        }
    }

    @Override
    public <T> void updateValue(FunctionType type, T value) {
        if (checkPermission(type)) {
            putValue(type, value);
            notifyItem(type);
        }
    }

    /**
     * Redraws only the item for this type, not the whole page.
     */
    private void notifyItem(FunctionType type) {
        Updater item = updaters.get(type);
        if (item != null) {
            item.update();
        }
    }

    @Override
    public <T> T getValue(FunctionType type) {
        Object value = null;
        switch (type) {
            case TRAFFIC_OVER_ALERT_SWITCH:
                value = workingSettings.isTrafficOverAlertEnabled();
                break;
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
                value = workingSettings.isDisableMobileWhenWifiEnabled();
                break;
            case LOCK_DISALBE_NETWORK_SWITCH:
                value = workingSettings.isLockDisableNetworkEnabled();
                break;
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
                value = workingSettings.isTimezoneDisableNetworkEnabled();
                break;
            case NEW_INSTALLED_APP_WIFI_SWITCH:
                value = workingSettings.isNewInstalledAppWifiEnabled();
                break;
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                value = workingSettings.isNewInstalledAppMobileEnabled();
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                value = workingSettings.getTrafficLimit();
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                value = workingSettings.getTrafficHint();
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
                value = workingSettings.getEndTime();
                break;
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                value = workingSettings.getStartTime();
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                value = workingSettings.getLockTimeLength();
                break;
            default:
                throw new IllegalArgumentException("请检查FunctionType的功能是否全部实现？");
        }

        return (T)value;
    }

    @Override
    public void onItemClick(FunctionType type) {
        switch (type) {
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
            case NEW_INSTALLED_APP_WIFI_SWITCH:
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
            case LOCK_DISALBE_NETWORK_SWITCH:
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
            case TRAFFIC_OVER_ALERT_SWITCH:
                // Switches flip in place: the current Boolean is negated and sent through
                // updateValue, so the permission check still applies.
                updateValue(type, !(Boolean)getValue(type));
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                // The remaining types open a dialog whose listener later calls back into
                // selectLimit, selectHint or selectLength; the time items are handled by the
                // page's time dialog.
                view.showRadioDialog(type, LimitSelectListener.create(this, type));
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                view.showRadioDialog(type, HintSelectListener.create(this, type));
                break;
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
                view.showTimeSelectDialog(type);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                view.showRadioDialog(type, LengthSelectListener.create(this, type));
                break;
            default:
                break;

        }
    }

    void selectLimit(FunctionType type, int which) {
        // Radio index to percentage in steps of 10 starting at 50: index 0 stores 50 and index 3
        // stores 80.
        updateValue(type, which * 10 + 50);
        view.dismissSelectDialog();
    }

    void selectHint(FunctionType type, int which) {
        // Only indexes 0 to 2 are stored, as 1 to 3, matching the 1-based hint read by bindHint;
        // other indexes just close the dialog.
        if (which >= 0 && which <= 2) {
            updateValue(type, which+1);
            view.dismissSelectDialog();
        }
        view.dismissSelectDialog();
    }

    void selectLength(FunctionType type, int which) {
        // The index must lie within TIME_LENGTH_OPTIONS, 0 to 4, or the array access throws.
        updateValue(type, TIME_LENGTH_OPTIONS[which]);
        view.dismissSelectDialog();
    }

    @Override
    public boolean isChanged() {
        // Relies on the entity's equals to compare all settings fields.
        return !savedSettings.equals(workingSettings);
    }

    private boolean checkPermission(FunctionType type) {
        // Only the lock switch, the timezone switch and the hint choice are checked; every other
        // type passes. Below Lollipop the check is skipped and ok stays true. When the check
        // fails, AppUninstaller.request is called and the update is dropped.
        boolean ok = true;
        switch (type) {
            case LOCK_DISALBE_NETWORK_SWITCH:
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ok = PermissionHelper.hasPermission(context, context.getPackageName());
                }
                if (!ok) {
                    AppUninstaller.request(context, null);
                }
                break;
            default:
                break;

        }
        return ok;
    }

    /**
     * Copies into the baseline first, so isChanged turns false at once, before the asynchronous
     * save finishes; the save result is ignored through the empty callback.
     */
    private void saveSettings() {
        savedSettings.copyFrom(workingSettings);
        settingSaver.execute(UseCaseCallback.empty(), workingSettings);
    }

    /**
     * Implemented by the per-view classes; update re-reads the item's value from the presenter and
     * redraws its view.
     */
    interface Updater {
        void update();
    }

    /**
     * One constant per editable setting; putValue and getValue must have a case for each, or they
     * throw IllegalArgumentException.
     */
    public enum FunctionType {
        TRAFFIC_OVER_ALERT_SWITCH,
        TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT,
        TRAFFIC_OVER_ALERT_TRAFFIC_HINT,
        NEW_INSTALLED_APP_MOBILE_SWITCH,
        NEW_INSTALLED_APP_WIFI_SWITCH,
        TIMEZONE_DISALBE_NETWORK_SWITCH,
        TIMEZONE_DISALBE_NETWORK_START_TIME,
        TIMEZONE_DISALBE_NETWORK_END_TIME,
        LOCK_DISALBE_NETWORK_SWITCH,
        LOCK_DISALBE_NETWORK_TIME_LENGTH,
        DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH,
    }
}
