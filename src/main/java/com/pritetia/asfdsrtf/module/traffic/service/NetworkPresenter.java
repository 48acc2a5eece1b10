/*
 * Tracks per-app network traffic and enforces the user's data-saving settings. Cumulative per-uid
 * byte counters are read from the first source that works: /proc/uid_stat, TrafficStats, the
 * qtaguid stats file, or NetworkStatsManager. updateTraffic subtracts the previous snapshot from
 * these counters and charges the difference to the current network type. It then stores the result
 * and checks it against the data-plan limits. The screen-off and screen-on events, the timed
 * alarms and the stop-network runnable all read the auto-save settings through dataStore to decide
 * when to switch mobile data off or back on.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.NetworkUtils;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.SerializeUtils;
import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
import com.pritetia.asfdsrtf.module.traffic.service.data.TrafficServiceImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.storage.TrafficPackageStore;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import remote.traffic.network.service.aidl.INetworkService;

/**
 * Acts as both the binder stub for remote callers and the presenter driven by the hosting view, so
 * all traffic queries and event callbacks end up in this one instance.
 */
class NetworkPresenter extends INetworkService.NetworkServiceStub implements NetworkContract.Presenter {

    /**
     * Static, so every presenter in the process shares the baseline that deltas are measured from;
     * null means no baseline yet, and the next update then charges full counters.
     */
    private static Map<String, Long> lastSnapshot;
    private Context context;
    /**
     * Network type seen at the last update: 0 and 1 are charged as mobile and wifi
     * (ConnectivityManager.TYPE_MOBILE and TYPE_WIFI); -1 means not connected.
     */
    private int netType = -1;
    private NetworkContract.View view;
    private TrafficService dataStore;
    /**
     * Set once a screen-off has been handled and cleared on screen-on, so repeated screen-off
     * events do not post the stop runnable twice.
     */
    private boolean stopScheduled;
    private Handler handler;
    private Runnable stopNetRunnable;


    /**
     * The context, dataStore, handler and runnable must all exist before init runs, because init
     * reads the network, loads the snapshot and schedules alarms and checks.
     */
    NetworkPresenter(NetworkContract.View view) {
        this.view = view;
        context = view.getContext();
        dataStore = new TrafficServiceImpl();
        handler = new Handler();
        stopNetRunnable = StopNetRunnable.create(this);
        init();
    }

    /**
     * Runs from the handler once the lock-screen delay has passed without a screen-on cancelling
     * it.
     */
    void onStopNetTimeout() {
        NetworkUtils.closeMobileNetwork(context.getApplicationContext());

    }

    /**
     * Arms both daily alarms only when the master switch and timed saving are both on; any other
     * state cancels both, so turning a setting off never leaves a stale alarm. Request code 256
     * carries the start time and 512 the end time.
     */
    public void scheduleAlarms() {
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        AutoSaveSettingInfoEntity autoSaveSettingInfo = dataStore.getAutoSaveSetting();
        Logger.log("NetworkServicePresenter", "switchstatus=" + issaveonoff + "starttime=" + autoSaveSettingInfo.getStartTime() + " endtime=" + autoSaveSettingInfo.getEndTime());
        if (issaveonoff && autoSaveSettingInfo.isTimezoneDisableNetworkEnabled()) {
            long[] timepair = AutoSaveSettingInfoEntity.getAlarmTimes(autoSaveSettingInfo.getStartTime(), autoSaveSettingInfo.getEndTime());
            // A null pair from getAlarmTimes leaves any existing alarms in place rather than
            // cancelling them.
            if (timepair != null) {
                TrafficAlarms.setAlarm(context, timepair[0], 256);
                TrafficAlarms.setAlarm(context, timepair[1], 512);
            }
        } else {
            TrafficAlarms.cancelAlarm(context, 256);
            TrafficAlarms.cancelAlarm(context, 512);
        }
    }

    @Override
    public void persistTraffic() {
        dataStore.closeDatabase();
    }


    @Override
    public synchronized void updateTraffic(boolean force) {
        Logger.log("NetworkServicePresenter", "");
        // Returns early only when the call is not forced and there is no connection (netType -1).
        // Callers that need fresh figures pass true to force a reading.
        if (!(force || netType != -1)) {
            return;
        }
        long mobileExpend = 0;
        long wifiExpend = 0;
        List<PackageInfo> installedApps = PermissionHelper.getInstalledPackages(context.getPackageManager());
        Map<String, Long> curTraffic = getCurrentTraffic();
        for (final PackageInfo packageInfo : installedApps) {
            String uid = String.valueOf(packageInfo.applicationInfo.uid);
            String packageName = packageInfo.packageName;
            final TrafficInfoEntity trafficinfo = new TrafficInfoEntity(packageName);

            long expend;
            // Example: uid 10050 at 1500 bytes now and 1000 in lastSnapshot gives expend 500,
            // which goes to the mobile total when netType is 0.
            if (lastSnapshot != null) {
                expend = getUidTraffic(uid, curTraffic) - getUidTraffic(uid, lastSnapshot);
            } else {
                expend = getUidTraffic(uid, curTraffic);
            }
            // When netType is neither 0 nor 1, the delta is computed but neither counter grows.
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                mobileExpend += expend;
                trafficinfo.setMobileTraffic(expend);
            }
            if (netType == ConnectivityManager.TYPE_WIFI) {
                wifiExpend += expend;
                trafficinfo.setWifiTraffic(expend);
            }
            trafficinfo.setTime(TimeRangeUtils.getToday());
            trafficinfo.setAppType(PermissionHelper.getAppType(packageInfo));
            // Apps with no new traffic, or with a negative delta, are not written.
            if (expend > 0) {
                dataStore.saveTrafficInfo(trafficinfo);
            }
        }
        // The new snapshot becomes the baseline only after every package has been charged, so the
        // next call measures from this moment. It is also written to disk so a new presenter in
        // the same boot resumes from it.
        lastSnapshot = curTraffic;
        saveSnapshot(curTraffic);
        dataStore.updateUsedTraffic(mobileExpend, wifiExpend);
        updateTrafficCombo(mobileExpend, wifiExpend);

    }

    /**
     * updateTraffic runs before netType is replaced, so traffic since the last snapshot is charged
     * to the network it actually went over.
     */
    @Override
    public void onNetworkTypeChanged() {
        int type = NetworkUtils.getNetworkType(context.getApplicationContext());
        Logger.log("NetworkServicePresenter", " curtype=" + type + " oldtype=" + netType);
        // When the type stays -1, updateTraffic(false) returns at once because netType is -1.
        if (type != netType || type == -1) {
            updateTraffic(false);
            netType = type;
        }
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        Logger.log("NetworkServicePresenter", "");
        if (!foreground) {
            updateTraffic(false);
        }
    }

    @Override
    public void onScreenOff() {
        Logger.log("NetworkServicePresenter", "");
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        AutoSaveSettingInfoEntity autoSaveSettingInfo = dataStore.getAutoSaveSetting();
        // Acts only when lock-screen saving and the master switch are both on and no stop is
        // already pending.
        if (autoSaveSettingInfo.isLockDisableNetworkEnabled() && issaveonoff && !stopScheduled) {
            stopScheduled = true;
            boolean isconnectmobile = NetworkUtils.isMobileConnected(context);
            // Records whether mobile data was connected at lock time, so onScreenOn reopens it
            // only if it was on before.
            TrafficPrefs.getInstance().setLockScreenMobileStatus(isconnectmobile);
            Logger.log("NetworkService", "stopnet if need");
            if (isconnectmobile) {
                Logger.log("NetworkService", "post delay mStopNetRunnable  " + "mobileStatus=" + TrafficPrefs.getInstance().isLockScreenMobileStatus() + " wifiStatus=" + TrafficPrefs.getInstance().isLockScreenWifiStatus());
                // Example: a delay of 5 minutes posts the runnable 300000 ms later; screen-on
                // removes it if the user returns first.
                handler.postDelayed(stopNetRunnable, autoSaveSettingInfo.getLockTimeLength() * DateUtils.MINUTE_IN_MILLIS);
            } else {
                handler.removeCallbacks(stopNetRunnable);
            }

        }
    }

    @Override
    public void onScreenOn() {
        Logger.log("NetworkServicePresenter", "");
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        if (!dataStore.getAutoSaveSetting().isLockDisableNetworkEnabled() || !issaveonoff) {
            return;
        }
        // Clearing the flag and the pending runnable lets the next screen-off schedule a fresh
        // stop.
        stopScheduled = false;
        handler.removeCallbacks(stopNetRunnable);
        boolean isconnect = TrafficPrefs.getInstance().isLockScreenMobileStatus();
        Logger.log("NetworkService", "restore " + "mobileStatus=" + TrafficPrefs.getInstance().isLockScreenMobileStatus() + " wifiStatus=" + TrafficPrefs.getInstance().isLockScreenWifiStatus());
        if (isconnect) {
            NetworkUtils.openMobileNetwork(context);
        }

    }

    @Override
    public List<TrafficInfoEntity> queryTrafficInfoByTime(long startTime, long endTime) {
        return fillMissingPackages(dataStore.getTrafficInfoByTime(startTime, endTime));
    }

    @Override
    public List<TrafficInfoEntity> queryTrafficInfoByPkg(String packname, int type) {
        return dataStore.getTrafficInfoByPackage(packname, type);
    }

    @Override
    public void savePackageInfo(TrafficPackageInfoEntity pkginfo) {
        dataStore.saveTrafficPackageInfo(pkginfo);
    }

    @Override
    public TrafficPackageInfoEntity getPackageInfo(int type) {
        return dataStore.getTrafficPackageInfo(type);
    }

    /**
     * Forces a traffic update when the package store reports the figures as stale, so the value
     * returned includes traffic up to now.
     */
    @Override
    public long getTrafficUsage(int type) {
        if (!TrafficPackageStore.getInstance().isTrafficUpdated(type)) {
            updateTraffic(true);
        }
        return dataStore.getUsedTrafficByType(type);
    }

    @Override
    public void cleanTraffic(int type) {
        dataStore.clearTrafficPackageInfo(type);
    }

    /**
     * The alarms are rescheduled only when the switch actually changes; writing the same value
     * again leaves them untouched.
     */
    @Override
    public void setAutoSaveEnabled(boolean status) {
        Logger.log("NetworkServicePresenter", "status=" + status);
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        if (status != issaveonoff) {
            TrafficPrefs.getInstance().setSaveSwitch(status);
            scheduleAlarms();
        } else {
            TrafficPrefs.getInstance().setSaveSwitch(status);
        }
    }

    @Override
    public boolean getServiceStatus() {
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        Logger.log("NetworkServicePresenter", "status=" + issaveonoff);
        return issaveonoff;
    }

    @Override
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity autoSaveSettingInfo) {
        Logger.log("NetworkServicePresenter", "info=" + autoSaveSettingInfo.toString());
        dataStore.saveAutoSaveSetting(autoSaveSettingInfo);
        scheduleAlarms();
    }

    @Override
    public AutoSaveSettingInfoEntity getAutoSaveSetting() {
        AutoSaveSettingInfoEntity autoSaveSettingInfo = dataStore.getAutoSaveSetting();
        Logger.log("NetworkServicePresenter", "info=" + autoSaveSettingInfo.toString());
        return autoSaveSettingInfo;
    }

    /**
     * netType must be read before loadSnapshot, because a first-boot snapshot may query
     * NetworkStatsManager with it. The stats time is stamped last, after any snapshot query has
     * used the older value.
     */
    private void init() {
        netType = NetworkUtils.getNetworkType(context.getApplicationContext());
        loadSnapshot();
        clearTrafficStatistics();
        scheduleAlarms();
        // Schedules the first periodic check in 10 minutes (600000 ms).
        view.scheduleCheck(600000L);
        TrafficPrefs.getInstance().setStasTrafficTime(System.currentTimeMillis());
    }

    /**
     * Compares the plan usage for type 1 against its total and asks the view to warn or to check
     * again sooner.
     */
    private void updateTrafficCombo(long mobileExpend, long wifiExpend) {
        boolean issaveonoff = TrafficPrefs.getInstance().isSaveSwitch();
        AutoSaveSettingInfoEntity autoSaveSettingInfo = dataStore.getAutoSaveSetting();
        long packtotaltraffic = dataStore.getTotalTrafficByType(1);
        long allusedData = dataStore.getUsedTrafficByType(1);
        Logger.log("NetworkServicePresenter", "updateTrafficComboData mobileExpend=" + mobileExpend + "  wifiExpend=" + wifiExpend + " netType=" + netType + " isOnOff=" + issaveonoff + "  surpassWarn.isOnOff=" + autoSaveSettingInfo.isTrafficOverAlertEnabled() + "  totalTraffic=" + packtotaltraffic);

        // Warnings need new mobile traffic, a plan total above zero, the master switch on and
        // over-limit warning enabled.
        if (mobileExpend > 0 && packtotaltraffic > 0 && issaveonoff && autoSaveSettingInfo.isTrafficOverAlertEnabled()) {

            Logger.log("NetworkServicePresenter", "updateTrafficComboData usedTraffic=" + allusedData + "  totalTraffic=" + packtotaltraffic);
            // Example: a warn percent of 80 and a total of 1000 warns once used reaches 800; the
            // second argument becomes true once used reaches 1000.
            if (allusedData >= autoSaveSettingInfo.getTrafficLimit() * packtotaltraffic / 100.0f) {
                view.showAlert(autoSaveSettingInfo.getTrafficHint(), allusedData >= packtotaltraffic);
            }

            // Between 90% and 100% of the plan the next check is brought forward to 5 minutes
            // (300000 ms).
            if (allusedData < packtotaltraffic && allusedData >= 0.9f * packtotaltraffic) {
                view.scheduleCheck(300000L);
            }
        }
        // This runs whatever the switches say, and it also fires when both the total and the usage
        // are 0.
        if (allusedData >= packtotaltraffic) {
            view.scheduleCheck(600000L);
        }

    }

    private void clearTrafficStatistics() {
        Logger.log("NetworkServicePresenter", "clearTrafficStatistics ");
        dataStore.clearExpiredTrafficInfo(-2, 1);
    }

    private void saveSnapshot(Map<String, Long> map) {
        SerializeUtils.writeObject(map, getSnapshotFile());
    }


    // Boot time in 100 ms units, so each boot gets its own snapshot file
    private String getSnapshotFileName() {

        return String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 100);
    }


    /**
     * Creates the Network folder under the app's private files directory if it is missing, and
     * names the file after the current boot.
     */
    private File getSnapshotFile() {
        File priFileDir = context.getFilesDir();
        File snapFileDir = new File(priFileDir, "Network");
        if (!snapFileDir.exists()) {
            snapFileDir.mkdirs();
        }
        return new File(snapFileDir, getSnapshotFileName());
    }

    /**
     * A file for the current boot resumes the saved baseline. Without one, this is treated as a
     * new boot: older snapshot files are deleted and current counters become the baseline. Traffic
     * from before that moment is therefore never charged.
     */
    private void loadSnapshot() {
        File snopFile = getSnapshotFile();
        if (snopFile.exists()) {
            Object loaded = SerializeUtils.readObject(snopFile);
            if (loaded != null) {
                lastSnapshot = ((Map<String, Long>) loaded);
            }
        } else {
            File dir = snopFile.getParentFile();
            File[] snpShotfiles = dir.listFiles();
            if (snpShotfiles != null) {
                for (File f : snpShotfiles) {
                    f.delete();
                }
            }
            lastSnapshot = getCurrentTraffic();
            saveSnapshot(lastSnapshot);

        }
    }

    /**
     * Tries the sources in a fixed order. /proc/uid_stat is used if it can be listed, and a null
     * result is the only thing that moves on to the next source. Below API 23, TrafficStats totals
     * are used for each installed app's uid; from API 23 up, readTrafficStatsApi23 is used.
     */
    private Map<String, Long> getCurrentTraffic() {
        Map<String, Long> result = readUidStats();
        if (result != null) {
            return result;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            TreeMap<String, Long> currTraffic = new TreeMap<>();
            List<PackageInfo> packageInfoList = PermissionHelper.getInstalledPackages(context.getPackageManager());
            // 遍历每个包
            for (final PackageInfo packageInfo : packageInfoList) {
                {
                    int uid = packageInfo.applicationInfo.uid;
                    long curUidTraffic = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                    currTraffic.put(String.valueOf(uid), curUidTraffic);
                }

            }
            return currTraffic;
        } else {
            return readTrafficStatsApi23();
        }
    }

    /**
     * Tries the qtaguid file first and NetworkStatsManager second. When neither yields more than
     * one uid, it asks the main process to check usage-access permission and returns whatever the
     * map holds.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.M)
    private Map<String, Long> readTrafficStatsApi23() {
        TreeMap<String, Long> map = new TreeMap<>();
        if (!readQtaguidStats(map)) {
            // After a successful NetworkStats query, the window start is moved to now. The query
            // counts only the window, so the baseline is added to make a running counter.
            if (fillFromNetworkStats(map)) {
                TrafficPrefs.getInstance().setStasTrafficTime(System.currentTimeMillis());
                if (lastSnapshot != null) {
                    for (Map.Entry<String, Long> entry : lastSnapshot.entrySet()) {
                        map.put(entry.getKey(), getUidTraffic(entry.getKey(), map) + entry.getValue());
                    }
                }
            } else {
                requestUsageAccessPermission();
            }
        }
        return map;
    }

    private void requestUsageAccessPermission() {

        Intent intent = new Intent("com.pritetia.asfdsrtf.MAIN_PROCESS_ACTION");

        intent.putExtra("tag_check_usagedata_access_permission", true);

        context.sendBroadcast(intent);

    }

    /**
     * Sums received and sent bytes per uid from a summary query over the stored start time to now.
     * Success means more than one uid was found, and a failed query counts as failure.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.M)
    private boolean fillFromNetworkStats(Map<String, Long> map) {
        boolean permitted = true;
        NetworkStatsManager statmger = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        long startdaytimemills = TrafficPrefs.getInstance().getStasTrafficTime();
        long curtimemills = System.currentTimeMillis();
        // A stored start time in the future is replaced by now minus the view's last update time.
        long starttime = startdaytimemills > curtimemills ? curtimemills - view.getLastUpdateTime() : startdaytimemills;

        try {
            NetworkStats nwStats = statmger.querySummary(netType, getSubscriberId(netType), starttime, curtimemills);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            do {
                nwStats.getNextBucket(bucket);
                long totalTraffic = bucket.getRxBytes() + bucket.getTxBytes();
                // Buckets with zero bytes are skipped, so uids with no traffic do not count toward
                // the success threshold.
                if (totalTraffic != 0) {
                    map.put(String.valueOf(bucket.getUid()), getUidTraffic(String.valueOf(bucket.getUid()), map) + totalTraffic);
                }
            }
            while (nwStats.hasNextBucket());
            nwStats.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("NetworkServicePresenter", " e=" + e.toString());
        }
        if (map.size() <= 1) {
            permitted = false;
        }
        return permitted;
    }

    /**
     * A subscriber id is needed only for mobile queries; every other type gets an empty string.
     */
    private String getSubscriberId(int type) {
        if (type == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSubscriberId();
        }
        return "";
    }


    /**
     * Adds up bytes for each uid over all rows of the kernel per-uid stats file, reading the uid
     * from column 3, received bytes from column 5 and sent bytes from column 7. A missing file or
     * an error leaves the map as it is. Success means more than one uid was found.
     */
    private boolean readQtaguidStats(Map<String, Long> map) {
        try {
            File qtaguidStatFile = new File("/proc/net/xt_qtaguid/stats");
            if (qtaguidStatFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(qtaguidStatFile));
                // first line is the column header
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    String arrays[] = line.split(" ");
                    String uid = arrays[3];
                    long rx = Long.parseLong(arrays[5]);
                    long tx = Long.parseLong(arrays[7]);
                    Long v = map.get(uid);
                    if (v == null) {
                        v = 0L;
                    }
                    map.put(uid, v + rx + tx);
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map.size() > 1;
    }

    /**
     * Returns null only when /proc/uid_stat is absent or cannot be listed, which tells
     * getCurrentTraffic to fall back.
     * A uid whose counters cannot be read or parsed is skipped, but the map is still returned.
     */
    private Map<String, Long> readUidStats() {
        Map<String, Long> map = null;
        File dir = new File("/proc/uid_stat/");
        if (dir.exists()) {
            map = new TreeMap<>();
            File[] uids = dir.listFiles();
            if (uids == null) {
                return null;
            }
            for (File uidFile : uids) {
                String uid = uidFile.getName();
                try {
                    File tcpRcvFile = new File(uidFile, "tcp_rcv");
                    File tcpSndFile = new File(uidFile, "tcp_snd");
                    FileReader rcv = new FileReader(tcpRcvFile);
                    // Reads at most 16 characters of each counter file, then trims the text and
                    // parses it as a long.
                    char[] buf = new char[16];
                    int read = rcv.read(buf);
                    String tcpRcvStr = new String(buf, 0, read).trim();
                    long tcpRcv = Long.parseLong(tcpRcvStr);
                    rcv.close();
                    FileReader snd = new FileReader(tcpSndFile);
                    char[] buf2 = new char[16];
                    int read2 = snd.read(buf2);
                    String tcpSndStr = new String(buf2, 0, read2).trim();
                    long tcpSnd = Long.parseLong(tcpSndStr);
                    snd.close();
                    map.put(uid, tcpRcv + tcpSnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * A uid missing from the map counts as 0, so a uid that appeared since the last snapshot is
     * charged its whole counter.
     */
    private long getUidTraffic(String uid, Map<String, Long> map) {
        Long value = map.get(uid);
        return null == value ? 0 : value;
    }

    /**
     * Returns one entry per installed package, in the order the installed list gives. Stored
     * entries for packages no longer installed are dropped, installed packages with no record get
     * an empty entity, and for duplicate names in the input the last entry wins.
     */
    private List<TrafficInfoEntity> fillMissingPackages(List<TrafficInfoEntity> inpacklist) {
        Map<String, TrafficInfoEntity> installedpkgInfoMap = new ArrayMap<>();
        List<TrafficInfoEntity> list = new ArrayList<>();
        for (TrafficInfoEntity pkginfo : inpacklist) {
            installedpkgInfoMap.put(pkginfo.getPackageName(), pkginfo);
        }
        List<PackageInfo> installedApps = PermissionHelper.getInstalledPackages(context.getPackageManager());
        if (installedApps != null && installedApps.size() > 0) {
            for (PackageInfo packageInfo : installedApps) {
                if (packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
                    continue;
                }
                if (installedpkgInfoMap.containsKey(packageInfo.packageName)) {
                    TrafficInfoEntity pack = installedpkgInfoMap.get(packageInfo.packageName);
                    list.add(pack);
                } else {
                    list.add(new TrafficInfoEntity(packageInfo.packageName));
                }
            }
        }
        return list;
    }
}
