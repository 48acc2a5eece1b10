package com.pritetia.asfdsrtf.module.common.view.chart.data;

/**
 * One x slot of the chart: its label and its mobile and Wi-Fi values (bytes).
 */
public class ChartEntry {
    private final String label;
    private final float mobileValue;
    private final float wifiValue;

    public ChartEntry(String label, float mobileValue, float wifiValue) {
        this.label = label;
        this.mobileValue = mobileValue;
        this.wifiValue = wifiValue;
    }

    public String getLabel() {
        return label;
    }

    public float getMobileValue() {
        return mobileValue;
    }

    public float getWifiValue() {
        return wifiValue;
    }

    @Override
    public String toString() {
        return label + "[" + mobileValue + ", " + wifiValue + "]";
    }
}
