/*
 * Builds the bar-chart series for one app. It fetches that app's records for the requested type
 * and adds up mobile and Wi-Fi traffic into fixed slots. Each slot then becomes a ChartEntry
 * labelled with its hour or day number.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.apps;

import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 查询一个应用的流量柱状图数据: 今天每小时一项(24项), 或本月每天一项
 */
public class TrafficChartUseCase extends UseCase<TrafficChartUseCase.RequestValues, List<ChartEntry>> {

    @Override
    protected List<ChartEntry> run(RequestValues request) {
        List<TrafficInfoEntity> infos = TrafficInfoRepositoryImpl.getInstance()
                .queryTrafficInfoByPkg(request.pkgName, request.type).blockingFirst();
        Calendar calendar = Calendar.getInstance();
        // The high nibble of the type is the period: 0 = today by hour, 1 = this month by day.
        boolean byDay = (request.type & 0xf0) != 0;
        // The month length comes from the current date, e.g. 30 slots in April and 29 in a
        // leap-year February.
        int count = byDay ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : 24;
        float[] mobile = new float[count];
        float[] wifi = new float[count];
        for (TrafficInfoEntity info : infos) {
            calendar.setTimeInMillis(info.getTime());
            // Records in the same slot are added together. A record stamped 14:35 lands at index
            // 14, and one from the 3rd of the month lands at index 2.
            int index = byDay ? calendar.get(Calendar.DAY_OF_MONTH) - 1 : calendar.get(Calendar.HOUR_OF_DAY);
            mobile[index] += info.getMobileTraffic();
            wifi[index] += info.getWifiTraffic();
        }
        List<ChartEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Labels come out as "14:00" for hour 14 and as "3" for day 3.
            entries.add(new ChartEntry(byDay ? String.valueOf(i + 1) : i + ":00", mobile[i], wifi[i]));
        }
        return entries;
    }

    public static final class RequestValues {
        private final String pkgName;
        /**
         * 4 = today, 20 = this month; the low nibble picks the network (1 mobile, 2 Wi-Fi, else both).
         */
        private final int type;

        public RequestValues(String pkgName, int type) {
            this.pkgName = pkgName;
            this.type = type;
        }
    }
}
