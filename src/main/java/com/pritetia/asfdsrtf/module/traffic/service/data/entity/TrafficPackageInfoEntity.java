/*
 * Describes one data plan as a mutable bean. getStatus() checks the two fields a plan needs before
 * it can be used. copyFrom(), equals() and hashCode() treat the plan as a value over its seven
 * fields, with hashCode() reading only total and type.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.entity;

/**
 * A data plan. type 1 is mobile and 2 is WiFi; total is in bytes, totalForDisplay is the amount the
 * user typed in the unit unitForDisplay (0 MB, 1 GB).
 */
public class TrafficPackageInfoEntity {
    private int type;
    private long total;
    private int timePerCycle;
    private int cycleType;
    private int startDay;
    private long totalForDisplay;
    private int unitForDisplay;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getTimePerCycle() {
        return timePerCycle;
    }

    public void setTimePerCycle(int timePerCycle) {
        this.timePerCycle = timePerCycle;
    }

    public int getCycleType() {
        return cycleType;
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public long getTotalForDisplay() {
        return totalForDisplay;
    }

    public void setTotalForDisplay(long totalForDisplay) {
        this.totalForDisplay = totalForDisplay;
    }

    public int getUnitForDisplay() {
        return unitForDisplay;
    }

    public void setUnitForDisplay(int unitForDisplay) {
        this.unitForDisplay = unitForDisplay;
    }

    /**
     * 0 when the plan can be used, 1 when it has no traffic, 2 when its start day is not a day of
     * the month.
     */
    public int getStatus() {
        // total is tested first, so a plan with total 0 and start day 40 reports 1, not 2.
        // Example: total 1L << 30 (1 GB) with startDay 1 gives 0.
        if (total <= 0) {
            return 1;
        }
        // Day 31 passes even for months with fewer days; the check is only against the range 1 to
        // 31.
        if (startDay < 1 || startDay > 31) {
            return 2;
        }
        return 0;
    }

    public void copyFrom(TrafficPackageInfoEntity other) {
        type = other.type;
        total = other.total;
        timePerCycle = other.timePerCycle;
        cycleType = other.cycleType;
        startDay = other.startDay;
        totalForDisplay = other.totalForDisplay;
        unitForDisplay = other.unitForDisplay;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrafficPackageInfoEntity)) {
            return false;
        }
        TrafficPackageInfoEntity other = (TrafficPackageInfoEntity) o;
        return type == other.type && total == other.total && timePerCycle == other.timePerCycle
                && cycleType == other.cycleType && startDay == other.startDay
                && totalForDisplay == other.totalForDisplay && unitForDisplay == other.unitForDisplay;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit total into 32 bits by XOR of its halves, then multiplies by 31 and adds
        // type, with int overflow. Example: total 1L << 30 and type 1 give 1073741824 * 31, which
        // wraps to -1073741824; adding 1 gives -1073741823. Plans equal under equals() share total
        // and type, so they hash alike.
        return (int) (total ^ (total >>> 32)) * 31 + type;
    }

    @Override
    public String toString() {
        return "TrafficPackageInfoEntity{type=" + type + " total=" + total + " timePerCycle=" + timePerCycle
                + " cycleType=" + cycleType + " startDay=" + startDay + " totalForDisplay=" + totalForDisplay
                + " unitForDisplay=" + unitForDisplay + "}";
    }
}
