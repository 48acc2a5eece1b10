/*
 * Computes per-app battery usage and caches it in a process-wide singleton keyed by package name.
 * The first register call resets a ready flag and a one-shot latch and posts ModelUpdateTask to
 * ThreadUtils thread 2. That task calls loadData, which fills usageMap and then releases the
 * latch. The getters check for ThreadUtils thread 0 and block in awaitData until the load
 * finishes. When IBatteryStats is not available, usage comes from process CPU times instead of
 * modelled power. The last unregister removes any pending task and clears the map on thread 2.
 */
package com.pritetia.asfdsrtf.module.battery.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;
import com.pritetia.asfdsrtf.module.battery.model.stats.BatteryStatsProvider;
import com.pritetia.asfdsrtf.module.battery.model.stats.BatteryStatsSnapshot;
import com.pritetia.asfdsrtf.module.battery.model.stats.PowerProfile;
import com.pritetia.asfdsrtf.module.battery.model.stats.UsageCalculator;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.processes.entity.ProcessInfo;
import com.pritetia.asfdsrtf.module.common.processes.manager.ProcessManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatteryModel {

    private Runnable refreshTask;
    private Context context;
    private AtomicBoolean dataReady;
    /**
     * A one-shot latch that is replaced each time the client set goes from empty to non-empty, so
     * every new session waits for its own load.
     */
    private CountDownLatch dataLatch;

    /**
     * Holds app entries keyed by package name, plus one aggregate entry under the key "other".
     */
    private ArrayMap<String, BatteryItem> usageMap = new ArrayMap<>();

    private Set<Context> clients = new ArraySet<>();

    private static class SingletonHolder {
        private static BatteryModel instance = new BatteryModel();
    }

    private BatteryModel() {
        context = CcmtApplication.getInstance();
    }

    public static BatteryModel getInstance() {
        return SingletonHolder.instance;
    }

    public void register(Context context) {
        ThreadUtils.checkThread(0);

        // Only the first client starts a load; later clients share its result until all of them
        // unregister.
        if (clients.isEmpty()) {
            dataReady = new AtomicBoolean(false);
            dataLatch = new CountDownLatch(1);
            refreshTask = ModelUpdateTask.create(this, dataReady, dataLatch);
            ThreadUtils.post(2, refreshTask);
        }

        clients.add(context);
    }

    /**
     * Runs on the worker thread; the map is filled before the flag is set and the latch is counted
     * down, so threads woken by the latch see complete data. The flag and latch are those of the
     * register that posted this load, so a load that ends after a later session began releases no
     * reader of that session. A load that throws still counts down, with the flag left false.
     */
    void loadData(AtomicBoolean ready, CountDownLatch latch) {
        try {
            loadBatteryStats();
            ready.set(true);
        } finally {
            latch.countDown();
        }
    }

    public void unregister(Context context) {
        ThreadUtils.checkThread(0);
        clients.remove(context);

        if (clients.isEmpty()) {
            ThreadUtils.remove(2, refreshTask);
            // Cleared on the worker thread, after any load still running there. A load removed
            // before it ran releases its readers there too, with the flag left false.
            CountDownLatch latch = dataLatch;
            ThreadUtils.post(2, () -> {
                usageMap.clear();
                latch.countDown();
            });
        }
    }

    /**
     * Returns a new list, so callers can reorder it without touching the cached map.
     */
    public List<BatteryItem> getUsageList() {
        ThreadUtils.checkThread(0);
        awaitData();
        return new ArrayList<>(usageMap.values());
    }

    public List<BatteryItem> getUsageByType(BatteryItem.BatteryItemType type) {
        ThreadUtils.checkThread(0);
        awaitData();
        List<BatteryItem> list = new ArrayList<>();
        for (BatteryItem item : usageMap.values()) {
            if (item.getType() == type) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Does nothing for a package that has no entry.
     */
    public void markIgnored(String pkgName) {
        BatteryItem item = usageMap.get(pkgName);
        if (item != null) {
            item.ignored = true;
        }
    }

    public boolean isDataReady() {
        return dataReady.get();
    }

    /**
     * If the wait is interrupted, this only logs and returns, and the caller reads whatever the
     * map holds at that moment.
     */
    private void awaitData() {
        Logger.log("BatteryModel", " isDataInited=" + dataReady.get());
        if (!dataReady.get()) {
            try {
                dataLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("BatteryModel", " e=" + e);
            }
        }
    }

    private void loadBatteryStats() {
        IBatteryStats stats = BatteryStatsProvider.getStats();
        if (stats == null) {
            loadProcessStats();
        } else {
            computeStats(stats);
        }
    }

    private void computeStats(IBatteryStats stats) {
        BatteryStatsSnapshot snapshot = UsageCalculator.createSnapshot(stats);
        // A null snapshot leaves the map untouched, so the getters return an empty list.
        if (null != snapshot) {
            PowerProfile profile = new PowerProfile(context);
            computeUsage(snapshot, profile);
        }
    }

    /**
     * For each uid, sums modelled power from CPU, wakelocks, TCP bytes, Wi-Fi running time and
     * sensors. A uid with nonzero power and a known AppInfo becomes a BatteryItem, and everything
     * else is pooled into the "other" entry.
     */
    private void computeUsage(BatteryStatsSnapshot stats, PowerProfile profile) {
        BatteryItem item = null;
        double powerOther = 0;
        int speedSteps = 0;

        long sumWakeTime = 0;

        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        speedSteps = profile.getNumSpeedSteps();
        double[] cpuSpeedStepPower = new double[speedSteps];
        long[] cpuSpeedStepTimes = new long[speedSteps];
        for (int p = 0; p < speedSteps; p++) {
            // Each speed step is given its own cpu.active value.
            cpuSpeedStepPower[p] = profile.getAveragePower("cpu.active", p);
        }

        double packStatsNetworkCost = UsageCalculator.networkCostPerByte(profile, stats);

        // elapsedRealtime is in milliseconds, and multiplying by 1000 gives the microsecond time
        // base passed to the timer queries below.
        long uSecTime = stats.getBatteryRealtime(SystemClock.elapsedRealtime() * 1000L, 0);

        final SparseArray<? extends BatteryStats.Uid> uidStats = stats.getUidStats();
        final int NU = uidStats.size();
        // loop each app's usage
        for (int iu = 0; iu < NU; iu++) {
            final BatteryStats.Uid u = uidStats.valueAt(iu);

            // CPU

            double power = 0;

            double highestDrain = 0;
            String packageWithHighestDrain = null;

            Map<String, ? extends BatteryStats.Uid.Proc> processStats = u.getProcessStats();

            long userTime = 0;
            long systemTime = 0;
            long foregroundTime = 0;
            if (processStats.size() > 0) {
                for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent
                        : processStats.entrySet()) {
                    BatteryStats.Uid.Proc ps = ent.getValue();
                    final long userT = ps.getUserTime(0);
                    // Each process's user, system and foreground times are scaled by 10 before
                    // being added to the uid totals.
                    userTime += userT * 10;
                    final long systemT = ps.getSystemTime(0);
                    systemTime += systemT * 10;
                    final long foregroundT = ps.getForegroundTime(0);
                    foregroundTime += foregroundT * 10;
                    final long tmpTime = (userT + systemT) * 10;

                    // Get the total first
                    int totalTimeAtSpeeds = 0;
                    for (int step = 0; step < speedSteps; step++) {
                        cpuSpeedStepTimes[step] = ps.getTimeAtCpuSpeedStep(step, 0);
                        totalTimeAtSpeeds += cpuSpeedStepTimes[step];
                    }
                    // Avoids dividing by zero when no time was recorded at any speed step.
                    if (totalTimeAtSpeeds == 0)
                        totalTimeAtSpeeds = 1;

                    double tmpPower = 0;
                    for (int step = 0; step < speedSteps; step++) {
                        // A step with no recorded time adds nothing. For example, with two steps
                        // at 30 and 0, only the first counts, so tmpPower becomes tmpTime × its
                        // step power.
                        double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                        if (ratio <= 0)
                            continue;
                        tmpPower += ratio * tmpTime * cpuSpeedStepPower[step];
                    }
                    power += tmpPower;
                    // Process names starting with "*" hold the top slot only until the first name
                    // without "*" appears; after that, only a name without "*" and a higher drain
                    // replaces it.
                    if (packageWithHighestDrain == null || packageWithHighestDrain.startsWith("*")) {
                        highestDrain = tmpPower;
                        packageWithHighestDrain = ent.getKey();
                    } else if (highestDrain < tmpPower && !ent.getKey().startsWith("*")) {
                        highestDrain = tmpPower;
                        packageWithHighestDrain = ent.getKey();
                    }
                }
            }

            long activeCpuTime = userTime + systemTime;
            // Uses whichever is larger, user plus system time or foreground time.
            activeCpuTime = foregroundTime > activeCpuTime ? foregroundTime : activeCpuTime;

            power /= 1000;

            // Process Wakelock
            long wakelockTime = 0;
            Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u.getWakelockStats();
            for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> ent : wakelockStats.entrySet()) {
                BatteryStats.Uid.Wakelock wakelock = ent.getValue();

                BatteryStats.Timer timer = wakelock.getWakeTime(0);
                if (timer != null) {
                    wakelockTime += timer.getTotalTimeLocked(uSecTime, 0);
                }
            }
            // Converts the summed timer value by dividing by 1000, and adds the uid's total to
            // sumWakeTime.
            wakelockTime /= 1000;
            sumWakeTime += wakelockTime;
            power += (wakelockTime * profile.getAveragePower("cpu.awake")) / 1000;


            // Add cost of data traffic
            long tcpBytesReceived = u.getTcpBytesReceived(0);
            long tcpBytesSent = u.getTcpBytesSent(0);

            power += (tcpBytesReceived + tcpBytesSent) * packStatsNetworkCost;


            long wifiRunningTime = 0;

            // The Wi-Fi time is looked up by reflection; any failure, including a missing method,
            // is logged and leaves the time at 0, so Wi-Fi adds nothing.
            try {
                Method getWifiRunningTimeMethod = u.getClass().getMethod("getWifiRunningTime", Long.TYPE, Integer.TYPE);
                wifiRunningTime = (Long) getWifiRunningTimeMethod.invoke(u, uSecTime, 0) / 1000;

            } catch (Exception e) {
                Log.i("BatteryModel", e.getMessage(), e);
            }

            power += (wifiRunningTime * profile.getAveragePower("wifi.on")) / 1000;

            // GPS, Sensor
            long gpsTime = 0;
            final Map<Integer, ? extends BatteryStats.Uid.Sensor> sensorStats = u.getSensorStats();
            for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor> sensorEntry
                    : sensorStats.entrySet()) {
                BatteryStats.Uid.Sensor sensor = sensorEntry.getValue();
                final int sensorHandle = sensor.getHandle();
                final long sensorTime = sensor.getSensorTime().getTotalTimeLocked(uSecTime, 0) / 1000;
                double multiplier = 0;
                // LOCATION_SENSOR
                switch (sensorHandle) {
                    case -10000:
                        multiplier = profile.getAveragePower("gps.on");
                        // gpsTime is assigned, not added, so if several entries match, the last
                        // one wins.
                        gpsTime = sensorTime;
                        power += (multiplier * sensorTime) / 1000;
                        break;
                    default:
                        // Other sensors are charged at the SensorManager's reported power; a
                        // handle with no matching sensor adds 0.
                        final Sensor s = sensorManager.getDefaultSensor(sensorHandle);
                        if (s != null) {
                            multiplier = s.getPower();
                        } else {
                            multiplier = 0;
                        }

                        power += (multiplier * sensorTime) / 1000;
                }
            }

            int uid = u.getUid();
            List<AppInfo> appInfos = AppInfoManager.getInstance().getAppInfosByUid(uid);

            AppInfo info = null;
            // Only the first AppInfo for the uid is used, so all of a shared uid's power goes to
            // that one package.
            if (null != appInfos && appInfos.size() > 0) {
                info = appInfos.get(0);
            }
            // Zero-power uids and uids without an AppInfo go to the "other" total. This app's own
            // uid passes this test but is then left out of the map, so its power is counted
            // nowhere.
            if (power != 0d && null != info) {
                BatteryItem appItem = AppInfoConverter.BatteryItemConverter.toBatteryItem(info);
                appItem.setCpuTime(activeCpuTime);
                appItem.setGpsTime(gpsTime);
                appItem.setWifiTime(wifiRunningTime);
                appItem.setForegroundTime(foregroundTime);
                appItem.setWakelockTime(wakelockTime);
                appItem.setBytesReceived(tcpBytesReceived);

                appItem.setBytesSent(tcpBytesSent);
                appItem.setUsage(power);

                if (null != appItem && !context.getPackageName().equals(appItem.getPkgName())) {
                    // Stored under the package name, so a later uid that resolves to the same
                    // package replaces this entry.
                    usageMap.put(info.getPackageName(), appItem);
                }
            } else {
                powerOther += power;
            }
        }// end for each uid
        addOtherUsage(powerOther);
        // Remaining awake time not covered by screen-on time and wakelocks, charged to "other"
        item = usageMap.get("other");
        if (item != null) {
            long uptime = SystemClock.uptimeMillis();
            long awakeTime = stats.getBatteryUptime(uptime * 1000, 0) / 1000;
            // Subtract the screen-on time and the wakelock time of all apps
            awakeTime -= (stats.getScreenOnTime(uSecTime, 0) / 1000) + sumWakeTime;
            if (awakeTime > 0) {
                double awakePower = (awakeTime * profile.getAveragePower("cpu.awake")) / 1000;
                item.setWakelockTime(awakeTime + item.getWifiTime());
                item.setUsage(item.getUsage() + awakePower);
            }
        }
    }

    /**
     * Adds to any existing "other" entry instead of replacing it; for example, 2.5 already stored
     * plus 1.0 gives 3.5.
     */
    private void addOtherUsage(double powerOther) {
        String other = context.getString(R.string.common_others);
        BatteryItem defaultOtherItem = usageMap.get("other");
        if (defaultOtherItem == null) {
            defaultOtherItem = new BatteryItem(other,
                    BatteryItem.BatteryItemType.OTHER,
                    ContextCompat.getDrawable(context, R.drawable.default_app_icon));
        }
        defaultOtherItem.setUsage(defaultOtherItem.getUsage() + powerOther);
        usageMap.put("other", defaultOtherItem);
    }

    /**
     * Fallback path whose usage values are summed process times, not modelled power. For example,
     * user 100, system 50, foreground 20 and background 30 add 200. Processes with no AppInfo go
     * into "other", and this app's own package is skipped.
     */
    private void loadProcessStats() {
        List<ProcessInfo> infos = ProcessManager.getRunningProcesses();
        for (ProcessInfo processInfo : infos) {
            long totalTime = processInfo.getUserTime() +
                    processInfo.getSystemTime() +
                    processInfo.getForegroundTime() +
                    processInfo.getBackgroundTime();
            AppInfo appinfo = AppInfoManager.getInstance()
                    .getAppInfo(processInfo.getPackageName());
            if (null != appinfo) {
                if (!context.getPackageName().equals(appinfo.getPackageName())) {
                    String pkgName = appinfo.getPackageName();
                    BatteryItem item = usageMap.get(appinfo.getPackageName());
                    if (item == null) {
                        item = AppInfoConverter.BatteryItemConverter.toBatteryItem(appinfo);
                    }
                    // Accumulates, so several processes belonging to one package add up in a
                    // single entry.
                    item.setUsage(item.getUsage() + totalTime);
                    usageMap.put(pkgName, item);
                }
            } else addOtherUsage(totalTime);
        }
    }
}
