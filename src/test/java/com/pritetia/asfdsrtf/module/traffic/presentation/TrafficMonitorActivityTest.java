package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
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
        System.out.println("TIMING 1 " + System.currentTimeMillis());
        TrafficPages.installApp("com.example.video", 10101, "Video");
        System.out.println("TIMING 2 " + System.currentTimeMillis());
        TrafficPages.installApp("com.example.chat", 10102, "Chat");
        System.out.println("TIMING 3 " + System.currentTimeMillis());
        TrafficServiceImpl store = new TrafficServiceImpl();
        System.out.println("TIMING 4 " + System.currentTimeMillis());
        long today = TimeRangeUtils.getToday();
        System.out.println("TIMING 5 " + System.currentTimeMillis());
        store.saveTrafficInfo(TrafficPages.row("com.example.chat", 5 * MB, 1 * MB, today));
        System.out.println("TIMING 6 " + System.currentTimeMillis());
        store.saveTrafficInfo(TrafficPages.row("com.example.video", 30 * MB, 10 * MB, today));
        System.out.println("TIMING 7 " + System.currentTimeMillis());
        // Earlier this month (unless today is the 1st): only the month total counts it.
        Calendar first = Calendar.getInstance();
        System.out.println("TIMING 8 " + System.currentTimeMillis());
        boolean earlierRow = first.get(Calendar.DAY_OF_MONTH) > 1;
        System.out.println("TIMING 9 " + System.currentTimeMillis());
        first.set(Calendar.DAY_OF_MONTH, 1);
        System.out.println("TIMING 10 " + System.currentTimeMillis());
        first.set(Calendar.HOUR_OF_DAY, 12);
        System.out.println("TIMING 11 " + System.currentTimeMillis());
        if (earlierRow) {
            store.saveTrafficInfo(TrafficPages.row("com.example.chat", 100 * MB, 0, first.getTimeInMillis()));
        }
        TrafficPackageInfoEntity plan = new TrafficPackageInfoEntity();
        System.out.println("TIMING 12 " + System.currentTimeMillis());
        plan.setType(1);
        System.out.println("TIMING 13 " + System.currentTimeMillis());
        plan.setTotal(1024 * MB);
        System.out.println("TIMING 14 " + System.currentTimeMillis());
        plan.setTotalForDisplay(1);
        System.out.println("TIMING 15 " + System.currentTimeMillis());
        plan.setUnitForDisplay(1);
        System.out.println("TIMING 16 " + System.currentTimeMillis());
        plan.setTimePerCycle(1);
        System.out.println("TIMING 17 " + System.currentTimeMillis());
        plan.setCycleType(1);
        System.out.println("TIMING 18 " + System.currentTimeMillis());
        plan.setStartDay(1);
        System.out.println("TIMING 19 " + System.currentTimeMillis());
        service.savePackageInfo(plan);
        System.out.println("TIMING 20 " + System.currentTimeMillis());
        service.setAutoSaveEnabled(false);
        System.out.println("TIMING 21 " + System.currentTimeMillis());

        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        System.out.println("TIMING 22 " + System.currentTimeMillis());
        TextView usedText = activity.findViewById(R.id.traffic_set_leave_tx);
        System.out.println("TIMING 23 " + System.currentTimeMillis());
        CompoundButton autoSave = (CompoundButton) ((LinearItemView) activity.findViewById(R.id.traffic_auto_save_setting)).getCustomView();
        System.out.println("TIMING 24 " + System.currentTimeMillis());
        RecyclerView list = activity.findViewById(R.id.allapps_traffic_listview);
        System.out.println("TIMING 25 " + System.currentTimeMillis());
        TrafficPages.waitUntil(() -> usedText.length() > 0 && !autoSave.isChecked() && list.getChildCount() >= 2);
        System.out.println("TIMING 26 " + System.currentTimeMillis());

        // today: both apps, the larger first, with their day totals
        List<TrafficAppItem> items = AppItemRepository.getInstance().getItems();
        System.out.println("TIMING 27 " + System.currentTimeMillis());
        assertEquals("com.example.video", items.get(0).getPackageName());
        System.out.println("TIMING 28 " + System.currentTimeMillis());
        assertEquals(30 * MB, items.get(0).getMobileTraffic());
        System.out.println("TIMING 29 " + System.currentTimeMillis());
        assertEquals(10 * MB, items.get(0).getWifiTraffic());
        System.out.println("TIMING 30 " + System.currentTimeMillis());
        assertEquals("com.example.chat", items.get(1).getPackageName());
        System.out.println("TIMING 31 " + System.currentTimeMillis());
        assertEquals(5 * MB, items.get(1).getMobileTraffic());
        System.out.println("TIMING 32 " + System.currentTimeMillis());
        assertEquals(items.get(0), list.getChildAt(0).getTag());
        System.out.println("TIMING 33 " + System.currentTimeMillis());

        // header: used and remaining of the 1 GB plan
        long used = service.getTrafficUsage(1);
        System.out.println("TIMING 34 " + System.currentTimeMillis());
        String[] usedParts = SizeFormatter.formatSize(activity, used).split(" ");
        System.out.println("TIMING 35 " + System.currentTimeMillis());
        assertEquals(usedParts[0], usedText.getText().toString());
        System.out.println("TIMING 36 " + System.currentTimeMillis());
        assertEquals(usedParts[1], ((TextView) activity.findViewById(R.id.traffic_set_leave_unit)).getText().toString());
        System.out.println("TIMING 37 " + System.currentTimeMillis());
        String remaining = Formatter.formatFileSize(activity, 1024 * MB - used);
        System.out.println("TIMING 38 " + System.currentTimeMillis());
        assertTrue(((TextView) activity.findViewById(R.id.traffic_set_used_tx)).getText().toString().contains(remaining));
        System.out.println("TIMING 39 " + System.currentTimeMillis());

        // the app's mobile check box blocks its mobile network
        View row = list.getChildAt(0);
        System.out.println("TIMING 40 " + System.currentTimeMillis());
        CheckBox mobileBox = row.findViewById(R.id.app_mobile_traffic_ctl);
        System.out.println("TIMING 41 " + System.currentTimeMillis());
        assertTrue(mobileBox.isChecked());
        System.out.println("TIMING 42 " + System.currentTimeMillis());
        row.findViewById(R.id.app_mobile_traffic_ctl_layout).performClick();
        System.out.println("TIMING 43 " + System.currentTimeMillis());
        TrafficPages.waitUntil(() -> !items.get(0).isMobileEnabled());
        System.out.println("TIMING 44 " + System.currentTimeMillis());
        assertFalse(mobileBox.isChecked());
        System.out.println("TIMING 45 " + System.currentTimeMillis());
        assertTrue(items.get(0).isWifiEnabled());
        System.out.println("TIMING 46 " + System.currentTimeMillis());
        assertTrue(AppSettings.getInstance().getAllowed3gUids().contains(10101));
        System.out.println("TIMING 47 " + System.currentTimeMillis());

        // the auto-save switch shows the stored state; a tap flips it in the service
        autoSave.performClick();
        System.out.println("TIMING 48 " + System.currentTimeMillis());
        TrafficPages.waitUntil(() -> isAutoSaveOn(service));
        System.out.println("TIMING 49 " + System.currentTimeMillis());

        // month: the month's totals
        View spinner = activity.findViewById(R.id.app_traffic_summary_title);
        System.out.println("TIMING 50 " + System.currentTimeMillis());
        ((ViewGroup) spinner).getChildAt(0).performClick();
        System.out.println("TIMING 51 " + System.currentTimeMillis());
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("TIMING 52 " + System.currentTimeMillis());
        options.getChildAt(1).performClick();
        System.out.println("TIMING 53 " + System.currentTimeMillis());
        long chatMonth = earlierRow ? 105 * MB : 5 * MB;
        System.out.println("TIMING 54 " + System.currentTimeMillis());
        TrafficPages.waitUntil(() -> AppItemRepository.getInstance().getItem("com.example.chat").getMobileTraffic() == chatMonth);
        System.out.println("TIMING 55 " + System.currentTimeMillis());
        assertEquals(earlierRow ? "com.example.chat" : "com.example.video",
                AppItemRepository.getInstance().getItems().get(0).getPackageName());

        // the plan button opens the plan settings page
        activity.findViewById(R.id.traffic_set_setting_btn).performClick();
        System.out.println("TIMING 56 " + System.currentTimeMillis());
        TrafficPages.waitUntil(() -> isShown(activity, "PKG_SETTING_FRAGMENT"));
        System.out.println("TIMING 57 " + System.currentTimeMillis());
    }

    @Test
    public void planButtonShowsRationaleWhenPhoneStateDenied() throws Exception {
        TrafficPages.startHost(false);
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.traffic_set_setting_btn);
        TrafficPages.waitUntil(() -> Boolean.FALSE.equals(button.getTag()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        button.performClick();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale != null && rationale.isShowing());
        assertFalse(isShown(activity, "PKG_SETTING_FRAGMENT"));
    }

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
