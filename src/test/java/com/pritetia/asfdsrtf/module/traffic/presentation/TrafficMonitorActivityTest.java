/*
 * Three tests of TrafficMonitorActivity, each opened after TrafficPages.startHost; only the test
 * that expects the phone-state rationale passes false. The first test seeds TrafficServiceImpl
 * with rows for two apps, then sets a 1024 MB plan and turns auto-save off through the
 * INetworkService. It then checks the list order, the plan header, blocking an app on mobile, the
 * auto-save switch, the month view and the plan button. The last test checks that destroying the
 * screen stops usage-access changes from sending UsageStatsReceiver.ACTION. isShown counts a
 * fragment only when it is found by its tag, added and not hidden.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.receiver.UsageStatsReceiver;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.AppItemRepository;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.service.data.TrafficServiceImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import remote.traffic.network.service.aidl.INetworkService;

import static com.pritetia.asfdsrtf.module.traffic.presentation.TrafficPages.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorActivityTest {

    @Test
    public void rootPageListsAppsByTrafficAndActsOnThem() throws Exception {
        INetworkService service = TrafficPages.startHost(true);
        TrafficPages.installApp("com.example.video", 10101, "Video");
        TrafficPages.installApp("com.example.chat", 10102, "Chat");
        TrafficServiceImpl store = new TrafficServiceImpl();
        long today = TimeRangeUtils.getToday();
        // Both rows fall on today: chat has 5 MB mobile and 1 MB wifi, and video has 30 MB and 10
        // MB.
        store.saveTrafficInfo(TrafficPages.row("com.example.chat", 5 * MB, 1 * MB, today));
        store.saveTrafficInfo(TrafficPages.row("com.example.video", 30 * MB, 10 * MB, today));
        // Earlier this month (unless today is the 1st): only the month total counts it.
        Calendar first = Calendar.getInstance();
        // On the 1st, the 1st at 12:00 is today, so such a row would change today's totals; the
        // month checks below branch on this flag.
        boolean earlierRow = first.get(Calendar.DAY_OF_MONTH) > 1;
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 12);
        if (earlierRow) {
            // 100 MB of mobile traffic on the 1st lifts chat's month total above video's.
            store.saveTrafficInfo(TrafficPages.row("com.example.chat", 100 * MB, 0, first.getTimeInMillis()));
        }
        TrafficPackageInfoEntity plan = new TrafficPackageInfoEntity();
        plan.setType(1);
        plan.setTotal(1024 * MB);
        plan.setStartDay(1);
        service.savePackageInfo(plan);
        // Set before the activity opens, so the switch must come up unchecked, which the wait
        // below also checks.
        service.setAutoSaveEnabled(false);

        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        TextView usedText = activity.findViewById(R.id.traffic_set_leave_tx);
        CompoundButton autoSave = (CompoundButton) ((LinearItemView) activity.findViewById(R.id.traffic_auto_save_setting)).getCustomView();
        RecyclerView list = activity.findViewById(R.id.allapps_traffic_listview);
        // Waits for the header text, the switch state and two list rows, since each may arrive
        // after setup returns.
        TrafficPages.waitUntil(() -> usedText.length() > 0 && !autoSave.isChecked() && list.getChildCount() >= 2);

        // today: both apps, the larger first, with their day totals
        List<TrafficAppItem> items = AppItemRepository.getInstance().getItems();
        // The larger app comes first: video's 30 MB of mobile traffic ahead of chat's 5 MB.
        // getMobileTraffic gives mobile alone, not the 40 MB sum.
        assertEquals("com.example.video", items.get(0).getPackageName());
        assertEquals(30 * MB, items.get(0).getMobileTraffic());
        assertEquals("com.example.chat", items.get(1).getPackageName());
        assertEquals(5 * MB, items.get(1).getMobileTraffic());
        // The first row carries the same item object as its tag.
        assertEquals(items.get(0), list.getChildAt(0).getTag());

        // header: used and remaining of the 1 GB plan, both as the platform's Formatter counts
        long used = service.getTrafficUsage(1);
        // The used figure comes from the service. formatFileSize writes the number and the unit
        // with a space between them, and the two parts go to separate text views.
        String[] usedParts = Formatter.formatFileSize(activity, used).split(" ");
        assertEquals(usedParts[0], usedText.getText().toString());
        assertEquals(usedParts[1], ((TextView) activity.findViewById(R.id.traffic_set_leave_unit)).getText().toString());
        // Remaining is 1024 MB minus used, formatted the same way; the other view only has to
        // contain it.
        String remaining = Formatter.formatFileSize(activity, 1024 * MB - used);
        assertTrue(((TextView) activity.findViewById(R.id.traffic_set_used_tx)).getText().toString().contains(remaining));

        // the app's mobile check box blocks its mobile network
        View row = list.getChildAt(0);
        CheckBox mobileBox = row.findViewById(R.id.app_mobile_traffic_ctl);
        // Checked means mobile is allowed; the click goes to the layout around the box, not to the
        // box itself.
        assertTrue(mobileBox.isChecked());
        row.findViewById(R.id.app_mobile_traffic_ctl_layout).performClick();
        // Once the item's flag turns off, the box must be unchecked and the video app's uid 10101
        // must be kept in getAllowed3gUids.
        TrafficPages.waitUntil(() -> !items.get(0).isMobileEnabled());
        assertFalse(mobileBox.isChecked());
        assertTrue(AppSettings.getInstance().getAllowed3gUids().contains(10101));

        // the auto-save switch shows the stored state; a tap flips it in the service
        autoSave.performClick();
        TrafficPages.waitUntil(() -> isAutoSaveOn(service));

        // month: the month's totals
        View spinner = activity.findViewById(R.id.app_traffic_summary_title);
        ((ViewGroup) spinner).getChildAt(0).performClick();
        // Child 0 opened the popup; its second option switches the list to month totals.
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.getChildAt(1).performClick();
        // With the earlier row, chat has 5 + 100 = 105 MB and leads video's 30 MB; on the 1st,
        // chat keeps 5 MB and video leads.
        long chatMonth = earlierRow ? 105 * MB : 5 * MB;
        TrafficPages.waitUntil(() -> AppItemRepository.getInstance().getItem("com.example.chat").getMobileTraffic() == chatMonth);
        assertEquals(earlierRow ? "com.example.chat" : "com.example.video",
                AppItemRepository.getInstance().getItems().get(0).getPackageName());

        // the plan button opens the plan settings page
        activity.findViewById(R.id.traffic_set_setting_btn).performClick();
        // The plan settings page is the fragment tagged PKG_SETTING_FRAGMENT.
        TrafficPages.waitUntil(() -> isShown(activity, "PKG_SETTING_FRAGMENT"));
    }

    @Test
    public void planButtonShowsRationaleWhenPhoneStateDenied() throws Exception {
        TrafficPages.startHost(false);
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.traffic_set_setting_btn);
        // Clicks only after the activity has set the button's tag to Boolean.FALSE; equals also
        // copes with a null tag.
        TrafficPages.waitUntil(() -> Boolean.FALSE.equals(button.getTag()));
        // Set after setup but before the click, so the flag is in place for the click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        button.performClick();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale != null && rationale.isShowing());
        // The rationale dialog appears in place of the plan page.
        assertFalse(isShown(activity, "PKG_SETTING_FRAGMENT"));
    }

    @Test
    public void usageAccessHintStopsWatchingWhenTheScreenCloses() throws Exception {
        TrafficPages.startHost(true);
        Application app = RuntimeEnvironment.getApplication();
        // Switching the usage-access check on and denying the op for this app's own uid makes the
        // hint appear.
        CommonConfigManager.getInstance().setCheckUsageDataAccessPermission(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<TrafficMonitorActivity> controller = Robolectric.buildActivity(TrafficMonitorActivity.class).setup();
        View hint = controller.get().findViewById(R.id.navto_usage_data_access_setting);
        TrafficPages.waitUntil(() -> hint.getVisibility() == View.VISIBLE);

        // once the screen is gone, granting usage access no longer reaches its hint
        controller.pause().stop().destroy();
        // Earlier broadcasts are cleared, so the check below sees only what follows the destroy:
        // the op being allowed and the main looper idled.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> UsageStatsReceiver.ACTION.equals(i.getAction())));
    }

    /**
     * Turns the checked RemoteException into an AssertionError, so the call fits a plain boolean
     * expression and a remote failure fails the test.
     */
    private static boolean isAutoSaveOn(INetworkService service) {
        try {
            return service.getServiceStatus();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    static boolean isShown(TrafficMonitorActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }
}
