/*
 * Exercises the auto-save settings page against the in-process service, checking values on the
 * page's presenter and in the service's stored setting. In order it saves the lock-screen network
 * cut with a lock time, reopens to see them loaded, and restores defaults without saving. It then
 * discards through Back and reopens while ThreadUtils queue 2 is held by a latch, so the stored
 * settings arrive only after the user has edited; the final save must still store that edit.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.AutoSaveSettingPresenter.FunctionType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficSettingContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.TrafficSettingView;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import remote.traffic.network.service.aidl.INetworkService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficSettingViewTest {

    @Test
    public void autoSavePageStoresLockSettingsRestoresDefaultsAndSavesEditsMadeWhileLoading() throws Exception {
        INetworkService service = TrafficPages.startHost(true);
        Context app = RuntimeEnvironment.getApplication();
        // the lock-screen switch needs usage access
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        TrafficSettingView page = openSettings(activity);
        TextView lockSwitch = (TextView) ((LinearItemView) page.findViewById(R.id.traffic_disable_lock_ctl)).getCustomView();
        // Off shows that the stored setting has loaded before the switch is clicked.
        TrafficPages.waitUntil(() -> "Off".contentEquals(lockSwitch.getText()));

        lockSwitch.performClick();
        page.findViewById(R.id.traffic_disable_lock_time).performClick();
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Option index 2 of the lock time dialog is stored as 10, as checked below; restoring
        // defaults gives 5.
        TrafficPages.find(dialogRoot, CustomRadioGroup.class).getChildAt(2).performClick();
        page.findViewById(R.id.save_setting_btn).performClick();
        // Saving reaches the service asynchronously, so the test polls the service's copy rather
        // than the page.
        TrafficPages.waitUntil(() -> setting(service).getLockTimeLength() == 10);
        assertEquals(true, setting(service).isLockDisableNetworkEnabled());

        // The returned view is not used: the test keeps the views and presenter of the first
        // opening, relying on the fragment showing the same page.
        openSettings(activity);
        TrafficSettingContract.TrafficSettingPresenter presenter = (TrafficSettingContract.TrafficSettingPresenter) page.getTrafficPresenter();
        TrafficPages.waitUntil(() -> "On".contentEquals(lockSwitch.getText()));
        assertEquals(10, (int) presenter.<Integer>getValue(FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH));

        // Restore defaults updates the page at once to Off and 5 but stores nothing: the service
        // still holds 10.
        page.findViewById(R.id.restore_default_setting_btn).performClick();
        assertEquals("Off", lockSwitch.getText().toString());
        assertEquals(5, (int) presenter.<Integer>getValue(FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH));
        assertEquals(10, setting(service).getLockTimeLength());

        // Shown again while the background queue is held: the user edits, and the stored settings
        // arrive while a picker is open. The save button still stores the edit.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        TrafficPages.waitUntil(() -> TrafficMonitorActivityTest.isShown(activity, "ROOT_FRAGMENT"));
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks queue 2 until the latch opens; an interrupt restores the thread's flag and ends
        // the wait.
        ThreadUtils.post(2, () -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        openSettings(activity);
        // The current value is recorded so that the final check only needs the saved value to
        // differ, whatever the default is.
        boolean newAppWifi = presenter.<Boolean>getValue(FunctionType.NEW_INSTALLED_APP_WIFI_SWITCH);
        page.findViewById(R.id.wifi_traffic_ctl).performClick();
        // Opens a picker so that the loaded settings reach the page while a dialog is open.
        page.findViewById(R.id.traffic_disable_lock_time).performClick();
        hold.countDown();
        CountDownLatch loaded = new CountDownLatch(1);
        // The test takes this marker task on queue 2 having run as the point where the held load
        // has finished.
        ThreadUtils.post(2, loaded::countDown);
        TrafficPages.waitUntil(() -> loaded.getCount() == 0);
        // Lets the main thread deliver the loaded settings while the picker is still open.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.save_setting_btn).performClick();
        // The edit made during loading must reach the service: its new-app Wi-Fi value ends up
        // different from the one recorded.
        TrafficPages.waitUntil(() -> setting(service).isNewInstalledAppWifiEnabled() != newAppWifi);
    }

    /**
     * Turns RemoteException into AssertionError so the lambdas given to waitUntil, which cannot
     * throw checked exceptions, can read the service.
     */
    private static AutoSaveSettingInfoEntity setting(INetworkService service) {
        try {
            return service.getAutoSaveSetting();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The link of the header's auto-save row opens the page.
     */
    private static TrafficSettingView openSettings(TrafficMonitorActivity activity) throws Exception {
        LinearItemView autoSave = activity.findViewById(R.id.traffic_auto_save_setting);
        // The row gains its link later; once two children are there, the loop clicks the one that
        // is not the custom view.
        TrafficPages.waitUntil(() -> autoSave.getChildCount() == 2);
        for (int i = 0; i < autoSave.getChildCount(); i++) {
            if (autoSave.getChildAt(i) != autoSave.getCustomView()) {
                autoSave.getChildAt(i).performClick();
            }
        }
        TrafficPages.waitUntil(() -> TrafficMonitorActivityTest.isShown(activity, "AUTOSAVE_SETTING_FRAGMENT"));
        return (TrafficSettingView) activity.getSupportFragmentManager().findFragmentByTag("AUTOSAVE_SETTING_FRAGMENT").getView();
    }
}
