/*
 * Drives the plan settings of TrafficMonitorActivity under Robolectric as a user would, then reads
 * the stored plans back from the repository singleton. One activity goes through three stages in
 * order: confirm a mobile plan, leave an unsaved edit through Back's dialog without saving, then
 * confirm a plan on the Wi-Fi page while the mobile plan stays as stored. Saving and loading
 * finish asynchronously, so each stage waits through TrafficPages.waitUntil for a visible result
 * before the next click.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;
import com.pritetia.asfdsrtf.module.common.view.common.WheelView;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import remote.traffic.network.service.aidl.INetworkService;

import static com.pritetia.asfdsrtf.module.traffic.presentation.TrafficPages.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrafficPackageSettingTest {

    @Test
    public void planPageSavesMobileAndWifiPlansAndBackCanDiscardEdits() throws Exception {
        // The host is prepared before the activity is built so that the activity's binding reaches
        // the in-process service; the returned binder is later asked for the mobile usage
        // directly.
        INetworkService service = TrafficPages.startHost(true);
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        TextView hint = activity.findViewById(R.id.traffic_set_used_tx);
        // A filled usage hint shows that the first load has finished before the settings button is
        // pressed.
        TrafficPages.waitUntil(() -> hint.length() > 0);

        activity.findViewById(R.id.traffic_set_setting_btn).performClick();
        TrafficPages.waitUntil(() -> activity.findViewById(R.id.set_cycle) != null);
        ((EditText) activity.findViewById(R.id.set_cycle)).setText("1");
        activity.findViewById(R.id.set_cycle_type).performClick();
        // Picks the second cycle type, which is read back below as cycle type 1.
        choose(1);
        ((EditText) activity.findViewById(R.id.set_useful_traffic)).setText("2");
        activity.findViewById(R.id.set_useful_traffic_unit).performClick();
        // The second unit makes the typed 2 worth 2 × 1024 MB, so the stored total below is 2048
        // MB.
        choose(1);
        activity.findViewById(R.id.set_start_time).performClick();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        // Wheel index 4 is read back as start day 5, the wheel being indexed from zero.
        TrafficPages.find(wheelDialog.getWindow().getDecorView(), WheelView.class).setSelectedItem(4);
        wheelDialog.findViewById(R.id.btn_positive).performClick();
        activity.findViewById(R.id.confirm_btn).performClick();

        TrafficPages.waitUntil(() -> TrafficMonitorActivityTest.isShown(activity, "ROOT_FRAGMENT"));
        TrafficPackageInfoEntity stored = TrafficInfoRepositoryImpl.getInstance().getPackageInfo(1).blockingFirst();
        assertEquals(2048 * MB, stored.getTotal());
        assertEquals(1, stored.getUnitForDisplay());
        assertEquals(5, stored.getStartDay());
        assertEquals(1, stored.getCycleType());
        assertEquals(1, stored.getTimePerCycle());
        // The expected remainder goes through the same Formatter call as the hint, so the check
        // holds whatever usage the service reports.
        String remaining = Formatter.formatFileSize(activity, 2048 * MB - service.getTrafficUsage(1));
        TrafficPages.waitUntil(() -> hint.getText().toString().contains(remaining));

        // an unsaved edit: Back asks, and "don't save" leaves the stored plan
        activity.findViewById(R.id.traffic_set_setting_btn).performClick();
        TrafficPages.waitUntil(() -> TrafficMonitorActivityTest.isShown(activity, "PKG_SETTING_FRAGMENT"));
        ((EditText) activity.findViewById(R.id.set_useful_traffic)).setText("3");
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Back with an unsaved change must show a dialog instead of leaving at once; its negative
        // button discards the change, so the total stays at 2048 MB.
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_negative).performClick();
        TrafficPages.waitUntil(() -> TrafficMonitorActivityTest.isShown(activity, "ROOT_FRAGMENT"));
        assertEquals(2048 * MB, TrafficInfoRepositoryImpl.getInstance().getPackageInfo(1).blockingFirst().getTotal());

        // the Wi-Fi tab shows the second page, whose confirm saves the Wi-Fi plan
        activity.findViewById(R.id.traffic_set_setting_btn).performClick();
        // Waiting for the stored 2 rather than the discarded 3 ensures the page has reloaded
        // before the Wi-Fi page is edited.
        TrafficPages.waitUntil(() -> "2".contentEquals(((EditText) activity.findViewById(R.id.set_useful_traffic)).getText()));
        activity.findViewById(R.id.wifi_page_container).performClick();
        // the pager adds the shown (mobile) page first, then its neighbour
        View wifiPage = ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(1);
        ((EditText) wifiPage.findViewById(R.id.set_useful_traffic)).setText("500");
        wifiPage.findViewById(R.id.set_start_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        activity.findViewById(R.id.confirm_btn).performClick();
        // 500 in the unit the Wi-Fi page starts with is stored as 500 MB under type 2, while type
        // 1 must still hold 2048 MB.
        TrafficPages.waitUntil(() -> TrafficInfoRepositoryImpl.getInstance().getPackageInfo(2).blockingFirst().getTotal() == 500 * MB);
        assertEquals(2048 * MB, TrafficInfoRepositoryImpl.getInstance().getPackageInfo(1).blockingFirst().getTotal());
    }

    /**
     * Clicks the option at index in the radio group of the most recently shown dialog, so it must
     * be called straight after the click that opens that dialog.
     */
    private static void choose(int index) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomRadioGroup group = TrafficPages.find(root, CustomRadioGroup.class);
        group.getChildAt(index).performClick();
    }
}
