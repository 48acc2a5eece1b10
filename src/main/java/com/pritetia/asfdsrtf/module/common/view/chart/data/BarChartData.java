package com.pritetia.asfdsrtf.module.common.view.chart.data;

import java.util.List;

/**
 * Data of a BarChart: each entry is drawn as a Wi-Fi bar with the mobile bar stacked on it.
 */
public class BarChartData extends ChartData {
    /**
     * Caller's type code of the data (for traffic: 4 = today by hour, 20 = this month by day).
     */
    private int dataType;

    public BarChartData(List<ChartEntry> entries) {
        super(entries);
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
