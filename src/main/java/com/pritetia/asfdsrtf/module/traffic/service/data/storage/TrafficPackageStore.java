/*
 * Keeps the mobile and WiFi plans in TrafficPrefs: their totals, display fields and start day,
 * plus the current cycle's start, end and used bytes. getPeriodBoundary turns a start day and a
 * month offset into a midnight timestamp; offsets 0 and 1 give the start and end of the current
 * cycle. updateUsedTraffic adds new usage after rolling over any plan whose stored cycle no longer
 * contains the current time. Saving a plan rebuilds its cycle and recounts its usage through the
 * database helper. Every read and write goes straight to the shared preferences object.
 */
package com.pritetia.asfdsrtf.module.traffic.service.data.storage;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

import java.util.Calendar;

/**
 * 流量类型: 1 为移动流量, 2 为WIFI
 */
public class TrafficPackageStore {
    /**
     * volatile for the double-checked creation in getInstance; nothing in this class resets it
     * once it is built.
     */
    private static volatile TrafficPackageStore instance = null;
    private TrafficPrefs settings;

    private TrafficPackageStore() {
        settings = TrafficPrefs.getInstance();
    }

    public static TrafficPackageStore getInstance() {
        if (instance == null) {
            synchronized (TrafficPackageStore.class) {
                if (instance == null) {
                    instance = new TrafficPackageStore();
                }
            }
        }

        return instance;
    }

    /**
     * 按流量包起始日计算偏移 nextMonth 个月后的周期边界（毫秒为单位）。
     * 当月没有起始日时取下个月1日。
     */
    public long getPeriodBoundary(int nextMonth, int trafficType) {
        int trafficPkgStartDay;
        if (trafficType == 1) {
            trafficPkgStartDay = settings.getStartDayMobile();
        } else if (trafficType == 2) {
            trafficPkgStartDay = settings.getStartDayWifi();
        } else {
            throw new IllegalArgumentException("The type must be " +
                    "TRAFFIC_PKG_TYPE_MOBILE or TRAFFIC_PKG_TYPE_WIFI");
        }

        // Example with start day 15: on 10 March, offset 0 goes to 1 March, back one day to the
        // last day of February, then to 15 February, the current cycle's start, and offset 1 gives
        // 15 March. On 20 March, offsets 0 and 1 give 15 March and 15 April.
        Calendar nextMonthDay = Calendar.getInstance();
        int today = nextMonthDay.get(Calendar.DAY_OF_MONTH);
        // Calendar clamps the day when adding months: Jan 31 plus one month is the last day of
        // February. So today's day, not the clamped one, tells which cycle we are in.
        nextMonthDay.add(Calendar.MONTH, nextMonth);
        // Before the start day, the current cycle began in the previous month. So the code steps
        // to the last day of the month before the shifted one and uses the start day there, if
        // that month has it.
        if (today < trafficPkgStartDay) {
            nextMonthDay.set(Calendar.DAY_OF_MONTH, 1);
            nextMonthDay.add(Calendar.DATE, -1);
            if (nextMonthDay.get(Calendar.DAY_OF_MONTH) < trafficPkgStartDay) {
                nextMonthDay.add(Calendar.MONTH, 1);
                // That month is too short for the start day, so the boundary is the 1st of the
                // next month. Example: with start day 31 on 10 March, February ends on the 28th or
                // 29th, and the result is 1 March.
                nextMonthDay.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                nextMonthDay.set(Calendar.DAY_OF_MONTH, trafficPkgStartDay);
            }
        } else if (nextMonthDay.get(Calendar.DAY_OF_MONTH) < trafficPkgStartDay) {
            // The day was clamped: this month has no start day, so take the next month's 1st.
            nextMonthDay.add(Calendar.MONTH, 1);
            nextMonthDay.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            // A start day of 0, as left by clearTrafficPackageInfoByType, reaches this branch; a
            // lenient Calendar turns day 0 into the last day of the previous month.
            nextMonthDay.set(Calendar.DAY_OF_MONTH, trafficPkgStartDay);
        }
        // The time of day is cut to midnight in the default time zone, so every boundary falls at
        // the start of a local day.
        nextMonthDay.set(Calendar.HOUR_OF_DAY, 0);
        nextMonthDay.set(Calendar.MINUTE, 0);
        nextMonthDay.set(Calendar.SECOND, 0);
        nextMonthDay.set(Calendar.MILLISECOND, 0);

        return nextMonthDay.getTimeInMillis();
    }

    public TrafficPackageInfoEntity getTrafficPackageInfo(int trafficType) {
        // The same type check as getPeriodBoundary: any other type throws before an entity is
        // built.
        if (trafficType != 1 && trafficType != 2) {
            throw new IllegalArgumentException("The type must be " +
                    "TRAFFIC_PKG_TYPE_MOBILE or TRAFFIC_PKG_TYPE_WIFI");
        }

        TrafficPackageInfoEntity trafficPackageInfo = new TrafficPackageInfoEntity();
        trafficPackageInfo.setType(trafficType);

        // Each field is read from the preference for the chosen type; the cycle bounds and used
        // bytes are not part of the entity.
        if (trafficType == 1) {
            trafficPackageInfo.setTotal(settings.getTotalMobile());
            trafficPackageInfo.setTimePerCycle(settings.getTimePerCycleMobile());
            trafficPackageInfo.setCycleType(settings.getCycleTypeMobile());
            trafficPackageInfo.setStartDay(settings.getStartDayMobile());
            trafficPackageInfo.setTotalForDisplay(settings.getTotalForDisplayMobile());
            trafficPackageInfo.setUnitForDisplay(settings.getUnitForDisplayMobile());
        } else {
            trafficPackageInfo.setTotal(settings.getTotalWifi());
            trafficPackageInfo.setTimePerCycle(settings.getTimePerCycleWifi());
            trafficPackageInfo.setCycleType(settings.getCycleTypeWifi());
            trafficPackageInfo.setStartDay(settings.getStartDayWifi());
            trafficPackageInfo.setTotalForDisplay(settings.getTotalForDisplayWifi());
            trafficPackageInfo.setUnitForDisplay(settings.getUnitForDisplayWifi());
        }

        return trafficPackageInfo;
    }

    public boolean isPackageActive(int trafficType) {
        // Because these start at 0 and -1, any type other than 1 and 2 is reported inactive.
        long startTime = 0;
        long endTime = -1;
        long now = System.currentTimeMillis();

        if (trafficType == 1) {
            startTime = settings.getCycleStartMobile();
            endTime = settings.getCycleEndMobile();
        } else if (trafficType == 2) {
            startTime = settings.getCycleStartWifi();
            endTime = settings.getCycleEndWifi();
        }

        // A plan is active only when both stored bounds are above zero and now lies between them,
        // both ends included; a bound that was never set reads as inactive.
        if (startTime <= 0 || endTime <= 0 || now > endTime || now < startTime) {
            return false;
        }

        return true;
    }

    /**
     * The used figure of a plan is current only while its stored cycle is; an expired cycle still
     * holds the old cycle's figure until the next update rolls it over.
     */
    public boolean isTrafficUpdated(int trafficType) {
        return isPackageActive(trafficType);
    }

    public void updateUsedTraffic(long mobileUsedTraffic, long wifiUsedTraffic) {
        Logger.log("NetworkService", "updateUsedTraffic mobileExpend=" + mobileUsedTraffic + "  " +
                "wifiExpend=" + wifiUsedTraffic +
                "  currentTime=" + SizeFormatter.format(System.currentTimeMillis()));

        // Rolling over before adding makes the first delta of a new cycle count from zero.
        // Example: used 100 in an active cycle plus a delta of 20 stores 120; after the cycle's
        // end, the same call stores 20 along with the new bounds.
        if (!isPackageActive(1)) {
            settings.setUsedMobile(0L);

            // 假设周期为一个月,得到浮动的开始与结束日期
            long mobileStartTime = getPeriodBoundary(0, 1);
            // The end is the start of the next cycle, and isPackageActive still counts that
            // instant as inside the cycle.
            long mobileEndTime = getPeriodBoundary(1, 1);
            settings.setCycleStartMobile(mobileStartTime);
            settings.setCycleEndMobile(mobileEndTime);
        }

        if (!isPackageActive(2)) {
            settings.setUsedWifi(0L);

            // 假设周期为一个月,得到浮动的开始与结束日期
            long wifiStartTime = getPeriodBoundary(0, 2);
            long wifiEndTime = getPeriodBoundary(1, 2);
            settings.setCycleStartWifi(wifiStartTime);
            settings.setCycleEndWifi(wifiEndTime);
        }

        long mobile = settings.getUsedMobile();
        mobile += mobileUsedTraffic;
        settings.setUsedMobile(mobile);

        long wifi = settings.getUsedWifi();
        wifi += wifiUsedTraffic;
        settings.setUsedWifi(wifi);
    }

    //设置流量包信息
    public void setTrafficPackageInfo(TrafficPackageInfoEntity trafficPackageInfo) {
        Logger.log("NetworkService", "setTrafficPackageInfo info=" + trafficPackageInfo.toString());
        // Types other than 1 and 2 write nothing here, and recalcUsedTraffic then throws
        // IllegalArgumentException from getPeriodBoundary, so neither flag is set.
        if (trafficPackageInfo.getType() == 1) {
            settings.setTotalMobile(trafficPackageInfo.getTotal());
            settings.setTimePerCycleMobile(trafficPackageInfo.getTimePerCycle());
            settings.setCycleTypeMobile(trafficPackageInfo.getCycleType());

            settings.setStartDayMobile(trafficPackageInfo.getStartDay());
            settings.setTotalForDisplayMobile(trafficPackageInfo.getTotalForDisplay());
            settings.setUnitForDisplayMobile(trafficPackageInfo.getUnitForDisplay());

            settings.setStartDayMobile(trafficPackageInfo.getStartDay());
        } else if (trafficPackageInfo.getType() == 2) {
            settings.setTotalWifi(trafficPackageInfo.getTotal());
            settings.setTimePerCycleWifi(trafficPackageInfo.getTimePerCycle());
            settings.setCycleTypeWifi(trafficPackageInfo.getCycleType());

            settings.setStartDayWifi(trafficPackageInfo.getStartDay());
            settings.setTotalForDisplayWifi(trafficPackageInfo.getTotalForDisplay());
            settings.setUnitForDisplayWifi(trafficPackageInfo.getUnitForDisplay());
        }

        // This must run after the start day is stored, because the boundaries it computes read the
        // start day from the preferences; running it earlier would count usage against the old
        // cycle.
        recalcUsedTraffic(trafficPackageInfo.getType());

        // Both flags are raised only after the new plan and its recounted usage are stored.
        TrafficPrefs.getInstance().setPackageInfoChanged(true);
        TrafficPrefs.getInstance().setPackageInfoUpdated(true);

    }

    /**
     * 重新计算周期内的流量
     */
    private void recalcUsedTraffic(int trafficType) {
        // The used figure is replaced, not added to, by the database total for this window, with
        // both bounds exclusive.
        long startTime = getPeriodBoundary(0, trafficType);
        long endTime = getPeriodBoundary(1, trafficType);
        long usedTraffic = TrafficDbHelper.getInstance().getUsedTraffic(startTime, endTime,
                trafficType);
        Logger.log("NetworkService", "calcUsedTraffic stratTime=" + SizeFormatter.format(startTime) + "  " +
                "endTime=" + SizeFormatter.format(endTime) + " usedTraffic=" + usedTraffic);
        if (trafficType == 1) {
            settings.setCycleStartMobile(startTime);
            settings.setCycleEndMobile(endTime);
            settings.setUsedMobile(usedTraffic);
        } else if (trafficType == 2) {
            settings.setCycleStartWifi(startTime);
            settings.setCycleEndWifi(endTime);
            settings.setUsedWifi(usedTraffic);
        }
    }

    //获取已使用流量
    public long getUsedTrafficByType(int trafficType) {
        long traffic = 0;

        // Returns the stored counter without checking isPackageActive; isTrafficUpdated tells
        // whether the counter belongs to the current cycle.
        if (trafficType == 1) {
            traffic = settings.getUsedMobile();
        } else if (trafficType == 2) {
            traffic = settings.getUsedWifi();
        } else {
            throw new IllegalArgumentException("The type must be " +
                    "TRAFFIC_PKG_TYPE_MOBILE or TRAFFIC_PKG_TYPE_WIFI");
        }
        Logger.log("NetworkService", "getUsedTrafficByType traffic=" + traffic);

        return traffic;
    }

    //清除本地流量
    public void clearTrafficPackageInfoByType(int trafficType) {
        Logger.log("NetworkService", "clearTrafficPackageInfoByType trafficType=" + trafficType);
        // Sets the plan fields and the used counter to zero but leaves the stored cycle start and
        // end as they were; any type other than 1 and 2 changes nothing.
        if (trafficType == 1) {

            settings.setTotalMobile(0L);
            settings.setTimePerCycleMobile(0);
            settings.setCycleTypeMobile(0);

            settings.setStartDayMobile(0);
            settings.setTotalForDisplayMobile(0L);
            settings.setUnitForDisplayMobile(0);

            settings.setUsedMobile(0L);


        } else if (trafficType == 2) {

            settings.setTotalWifi(0L);
            settings.setTimePerCycleWifi(0);
            settings.setCycleTypeWifi(0);

            settings.setStartDayWifi(0);
            settings.setTotalForDisplayWifi(0L);
            settings.setUnitForDisplayWifi(0);

            settings.setUsedWifi(0L);

        }

    }


    public long getTotalTrafficByType(int trafficType) {
        long traffic = 0;

        // Returns whatever total the last saved plan stored, which is 0 after a clear.
        if (trafficType == 1) {
            traffic = settings.getTotalMobile();
        } else if (trafficType == 2) {
            traffic = settings.getTotalWifi();
        } else {
            throw new IllegalArgumentException("The type must be " +
                    "TrafficPackageType.MOBILE or TrafficPackageType.WIFI");
        }
        Logger.log("NetworkService", "getTotalTrafficByType traffic=" + traffic);

        return traffic;
    }
}
