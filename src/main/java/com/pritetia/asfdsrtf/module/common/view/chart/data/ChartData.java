package com.pritetia.asfdsrtf.module.common.view.chart.data;

import java.util.Collections;
import java.util.List;

/**
 * Entries shown by a chart, one per x slot.
 */
public abstract class ChartData {
    protected List<ChartEntry> entries;

    public ChartData(List<ChartEntry> entries) {
        setEntries(entries);
    }

    public void setEntries(List<ChartEntry> entries) {
        // a null list shows an empty chart
        this.entries = entries != null ? entries : Collections.<ChartEntry>emptyList();
    }

    public List<ChartEntry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }
}
