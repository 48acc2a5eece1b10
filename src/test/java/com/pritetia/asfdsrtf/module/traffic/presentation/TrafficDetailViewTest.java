package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.module.common.view.chart.chart.BarChart;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.service.data.TrafficServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.pritetia.asfdsrtf.module.traffic.presentation.TrafficPages.MB;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficDetailViewTest {

    @Test
    public void detailPageChartsTheAppByHourAndByDay() throws Exception {
        TrafficPages.startHost(true);
        TrafficPages.installApp("com.example.video", 10101, "Video");
        List<Integer> hours = Arrays.asList(1, 9, 17);
        for (int hour : hours) {
            new TrafficServiceImpl().saveTrafficInfo(TrafficPages.row("com.example.video", hour * MB, MB, TrafficPages.todayAt(hour)));
        }
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.allapps_traffic_listview);
        TrafficPages.waitUntil(() -> list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        TrafficPages.waitUntil(() -> activity.findViewById(R.id.traffic_detail_chart) != null);
        BarChart<?> chart = activity.findViewById(R.id.traffic_detail_chart);
        TrafficPages.waitUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 24);
        List<ChartEntry> entries = chart.getData().getEntries();
        for (int hour = 0; hour < 24; hour++) {
            boolean stored = hours.contains(hour);
            assertEquals(stored ? hour * MB : 0, (long) entries.get(hour).getMobileValue());
            assertEquals(stored ? MB : 0, (long) entries.get(hour).getWifiValue());
        }
        TextView total = activity.findViewById(R.id.app_total_traffic);
        assertEquals(PermissionHelper.formatTraffic(30 * MB), total.getText().toString());

        ViewGroup spinner = activity.findViewById(R.id.traffic_type_selector);
        spinner.getChildAt(0).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Calendar now = Calendar.getInstance();
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        TrafficPages.waitUntil(() -> chart.getData().getEntryCount() == days);
        ChartData month = chart.getData();
        for (int day = 0; day < days; day++) {
            boolean today = day == now.get(Calendar.DAY_OF_MONTH) - 1;
            assertEquals(today ? 27 * MB : 0, (long) month.getEntries().get(day).getMobileValue());
        }
        assertEquals(PermissionHelper.formatTraffic(30 * MB), total.getText().toString());
    }
}
