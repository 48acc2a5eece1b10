/*
 * Stores five traffic rows for one app and works out, as it goes, the expected sums: per hour for
 * today and per day for this month, with mobile and wifi kept apart, plus both totals. It opens
 * the root traffic page and taps the first app row to reach the detail chart. It checks the 24
 * hourly entries and the total text, then picks the second selector option and checks the per-day
 * entries and the month total.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.chart.chart.BarChart;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartData;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.service.data.TrafficServiceImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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
        Calendar now = Calendar.getInstance();
        // first is the 1st of this month at 10:00; lastMonth, one day earlier, falls in the
        // previous month and is left out of every sum.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 10);
        Calendar lastMonth = (Calendar) first.clone();
        lastMonth.add(Calendar.DATE, -1);
        List<TrafficInfoEntity> rows = new ArrayList<>();
        for (int hour : new int[]{1, 9, 17}) {
            // Mobile is the hour times 1 MB and wifi is 1 MB, so the 9 o'clock row is 9 MB plus 1
            // MB.
            rows.add(TrafficPages.row("com.example.video", hour * MB, MB, TrafficPages.todayAt(hour)));
        }
        rows.add(TrafficPages.row("com.example.video", 20 * MB, 10 * MB, first.getTimeInMillis()));
        rows.add(TrafficPages.row("com.example.video", 40 * MB, 40 * MB, lastMonth.getTimeInMillis()));
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        long[][] byHour = new long[24][2];
        // Index 0 holds mobile and index 1 holds wifi; byDay has one slot per day of this month,
        // for example 30 in April, matching the chart's entry count.
        long[][] byDay = new long[days][2];
        long todayTotal = 0;
        long monthTotal = 0;
        // For example, on the 15th with the three rows at today's hours 1, 9 and 17, todayTotal is
        // 2 + 10 + 18 = 30 MB, and monthTotal adds the 1st's 30 MB for 60 MB.
        for (TrafficInfoEntity row : rows) {
            new TrafficServiceImpl().saveTrafficInfo(row);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(row.getTime());
            long sum = row.getMobileTraffic() + row.getWifiTraffic();
            // A row counts for the month when its month field matches, and for today when its day
            // of the month also matches.
            if (at.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                byDay[at.get(Calendar.DAY_OF_MONTH) - 1][0] += row.getMobileTraffic();
                byDay[at.get(Calendar.DAY_OF_MONTH) - 1][1] += row.getWifiTraffic();
                monthTotal += sum;
                if (at.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    byHour[at.get(Calendar.HOUR_OF_DAY)][0] += row.getMobileTraffic();
                    byHour[at.get(Calendar.HOUR_OF_DAY)][1] += row.getWifiTraffic();
                    todayTotal += sum;
                }
            }
        }
        TrafficMonitorActivity activity = Robolectric.buildActivity(TrafficMonitorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.allapps_traffic_listview);
        // Rows appear only after the page loads, so the click waits for the first one.
        TrafficPages.waitUntil(() -> list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        TrafficPages.waitUntil(() -> activity.findViewById(R.id.traffic_detail_chart) != null);
        BarChart<?> chart = activity.findViewById(R.id.traffic_detail_chart);
        TrafficPages.waitUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 24);
        assertEntries(byHour, chart.getData());
        // The total reads as the root page's Formatter writes the same bytes (both under 100 MB).
        TextView total = activity.findViewById(R.id.app_total_traffic);
        assertEquals(Formatter.formatFileSize(activity, todayTotal), total.getText().toString());

        ViewGroup spinner = activity.findViewById(R.id.traffic_type_selector);
        // Opens the selector's popup; the next line picks its second option, which the chart shows
        // as one entry per day.
        spinner.getChildAt(0).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        TrafficPages.waitUntil(() -> chart.getData().getEntryCount() == days);
        assertEntries(byDay, chart.getData());
        assertEquals(Formatter.formatFileSize(activity, monthTotal), total.getText().toString());
    }

    private static void assertEntries(long[][] expected, ChartData data) {
        List<ChartEntry> entries = data.getEntries();
        // Entry i is checked against slot i, mobile then wifi, with each value cast to long first.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], (long) entries.get(i).getMobileValue());
            assertEquals(expected[i][1], (long) entries.get(i).getWifiValue());
        }
    }
}
