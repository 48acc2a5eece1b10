/*
 * Checks NetworkService end to end through the repository singleton: per-app metering on mobile
 * and Wi-Fi, plan and auto-save round trips, the data switch driven by alarm broadcasts, and a
 * bind that fails. setUp resets the singletons, installs two apps with uids 10101 and 10102, makes
 * mobile the active network and creates the service with its binder registered for bindService;
 * tearDown destroys it, so each test starts from a fresh service. Metering tests queue rows with
 * feed, then advance the main looper ten minutes so the service's periodic check queries the
 * shadows.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
import com.pritetia.asfdsrtf.module.traffic.contract.TrafficInfoRepository;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.storage.TrafficDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The traffic service as the screens reach it: bound through the repository, metering on its
 * periodic check. Robolectric serves no NetworkStatsManager, so the host's per-uid counters are fed
 * by the two shadows below: each summary query returns the traffic fed since the last query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkServiceTest.StatsManagerShadow.class, NetworkServiceTest.StatsShadow.class})
public class NetworkServiceTest {
    /** {network type, uid, rx, tx} not yet queried */
    static final List<long[]> FED = new ArrayList<>();

    @Implements(NetworkStatsManager.class)
    public static class StatsManagerShadow {
        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
            // newInstanceOf builds a NetworkStats without its real constructor, and extract yields
            // its StatsShadow because that class is listed in @Config.
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            StatsShadow shadow = Shadow.extract(stats);
            // Moves every queued row of the asked network type into the new result and out of FED,
            // so each row is counted once and rows of the other type wait for their own query;
            // with one mobile and one Wi-Fi row queued, a mobile query takes only the first.
            for (Iterator<long[]> it = FED.iterator(); it.hasNext(); ) {
                long[] row = it.next();
                if (row[0] == networkType) {
                    shadow.rows.add(row);
                    it.remove();
                }
            }
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class StatsShadow {
        final List<long[]> rows = new ArrayList<>();

        @Implementation
        protected boolean hasNextBucket() {
            return !rows.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (rows.isEmpty()) {
                return false;
            }
            long[] row = rows.remove(0);
            ReflectionHelpers.setField(bucket, "mUid", (int) row[1]);
            ReflectionHelpers.setField(bucket, "mRxBytes", row[2]);
            ReflectionHelpers.setField(bucket, "mTxBytes", row[3]);
            return true;
        }
    }

    private Application app;
    private ServiceController<NetworkService> controller;
    private final TrafficInfoRepository repository = TrafficInfoRepositoryImpl.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FED is static; rows an earlier test never queried would otherwise be counted here.
        FED.clear();
        // The repository and the database helper are singletons: forget what an earlier test
        // bound or opened.
        ReflectionHelpers.setField(repository, "mINetwork", null);
        TrafficDbHelper.getInstance().close();
        // The service's lookup of the stats service gets an instance whose queries go to
        // StatsManagerShadow.
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        install("com.example.mail", 10101);
        install("com.example.video", 10102);
        connect(ConnectivityManager.TYPE_MOBILE);
        // create runs onCreate but not onBind; the binder is taken here and registered so the
        // repository's bindService connects to this service.
        controller = Robolectric.buildService(NetworkService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
                controller.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void meteringStoresEachAppsMobileAndWifiBytesUnderToday() {
        feed(ConnectivityManager.TYPE_MOBILE, 10101, 1000, 500);
        feed(ConnectivityManager.TYPE_MOBILE, 10102, 2000, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // The broadcast tells the running service of the switch to Wi-Fi; the Wi-Fi rows are
        // queued after it.
        connect(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        feed(ConnectivityManager.TYPE_WIFI, 10101, 40000, 4000);
        feed(ConnectivityManager.TYPE_WIFI, 10102, 70000, 7000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        long[] today = TimeRangeUtils.getTodayRange();
        List<TrafficInfoEntity> infos = await(repository.queryTrafficInfoByTime(today[0], today[1]));
        TrafficInfoEntity mail = find(infos, "com.example.mail");
        TrafficInfoEntity video = find(infos, "com.example.video");
        // Each app's bytes are received plus sent per network: mail 1000 + 500 = 1500 on mobile
        // and 40000 + 4000 = 44000 on Wi-Fi.
        assertEquals(1500, mail.getMobileTraffic());
        assertEquals(44000, mail.getWifiTraffic());
        assertEquals(2300, video.getMobileTraffic());
        assertEquals(77000, video.getWifiTraffic());
    }

    @Test
    public void successiveChecksOnOneNetworkAddUp() {
        feed(ConnectivityManager.TYPE_MOBILE, 10101, 1000, 500);
        feed(ConnectivityManager.TYPE_MOBILE, 10102, 2000, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        feed(ConnectivityManager.TYPE_MOBILE, 10101, 100, 50);
        feed(ConnectivityManager.TYPE_MOBILE, 10102, 200, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        long[] today = TimeRangeUtils.getTodayRange();
        List<TrafficInfoEntity> infos = await(repository.queryTrafficInfoByTime(today[0], today[1]));
        // Each query returns only what was fed since the last one, so the stored figure is the
        // sum: mail 1500 + 150 = 1650, video 2300 + 230 = 2530.
        assertEquals(1650, find(infos, "com.example.mail").getMobileTraffic());
        assertEquals(2530, find(infos, "com.example.video").getMobileTraffic());
    }

    @Test
    public void planReadsBackAndTimedSavingSwitchesMobileData() {
        TrafficPackageInfoEntity plan = new TrafficPackageInfoEntity();
        plan.setType(1);
        // 1073741824 bytes is 1024 × 1024 × 1024, shown as 1 in display unit 1.
        plan.setTotal(1073741824L);
        plan.setTotalForDisplay(1);
        plan.setUnitForDisplay(1);
        plan.setStartDay(1);
        assertTrue(await(repository.savePackageInfo(plan)));
        assertEquals(plan, await(repository.getPackageInfo(1)));

        feed(ConnectivityManager.TYPE_MOBILE, 10101, 600, 300);
        feed(ConnectivityManager.TYPE_MOBILE, 10102, 100, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // usage[0] is the mobile bytes used, 900 + 100 = 1000, and usage[0] + usage[1] equals the
        // plan total, so usage[1] is the 1073740824 bytes left.
        Long[] usage = await(repository.getTrafficUsage(1));
        assertEquals(1000L, (long) usage[0]);
        assertEquals(1073741824L, usage[0] + usage[1]);

        // Auto-save is switched on, and the service reports itself running, before the timed data
        // cut is enabled and saved.
        assertTrue(await(repository.setAutoSaveEnabled(true)));
        assertTrue(await(repository.getServiceStatus()));
        AutoSaveSettingInfoEntity setting = await(repository.getAutoSaveSetting());
        setting.setTimezoneDisableNetworkEnabled(true);
        assertTrue(await(repository.saveAutoSaveSetting(setting)));
        assertEquals(setting, await(repository.getAutoSaveSetting()));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataEnabled(true);
        // With timed saving on, an alarm of type 256 turns mobile data off and one of type 512
        // turns it back on.
        app.sendBroadcast(alarm(256));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(telephony.isDataEnabled());
        app.sendBroadcast(alarm(512));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(telephony.isDataEnabled());
    }

    @Test
    public void queryFailsWhenTheServiceDisconnectsWhileBinding() throws Exception {
        // Subscribing on an io thread leaves the main thread free; the loop waits up to about 5 s
        // for the repository to call bindService, and if none comes, get(0) below throws.
        TestObserver<Boolean> observer = repository.getServiceStatus().subscribeOn(Schedulers.io()).test();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        for (int i = 0; i < 500 && bound.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The service's process dies before the connection arrives.
        bound.get(0).onServiceDisconnected(new ComponentName(app, NetworkService.class));
        observer.awaitTerminalEvent(5, TimeUnit.SECONDS);
        // The pending query must end in a RemoteException within 5 s instead of waiting for a
        // connection that never comes.
        observer.assertError(RemoteException.class);
    }

    // setPackage restricts delivery to this app's receivers; the extra carries the alarm type the
    // receiver acts on.
    private Intent alarm(int type) {
        return new Intent("com.pritetia.asfdsrtf.TRAFFICALARMRECEIVER").setPackage(app.getPackageName())
                .putExtra("traffic_intent_type", type);
    }

    // Unlike TrafficPages.installApp it sets no label or version name; the uid is what the fed
    // rows refer to.
    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void connect(int type) {
        // Sets the active network to a connected one of the given type; where a running service
        // must notice, the test sends the connectivity broadcast itself.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void feed(int networkType, int uid, long rx, long tx) {
        FED.add(new long[]{networkType, uid, rx, tx});
    }

    // Fails with the package name when a row is absent instead of returning null.
    private static TrafficInfoEntity find(List<TrafficInfoEntity> infos, String packageName) {
        for (TrafficInfoEntity info : infos) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        throw new AssertionError(packageName + " missing");
    }

    /**
     * Subscribes off the main thread, as the use cases do, and runs the main looper (where the
     * service connection arrives) until the value is there.
     */
    static <T> T await(Observable<T> source) {
        // Polls up to 500 rounds, idling the main looper and sleeping 10 ms each, about 5 s in
        // all, and stops at the first value or error; an error fails assertNoErrors, and a timeout
        // with neither makes get(0) throw.
        TestObserver<T> observer = source.subscribeOn(Schedulers.io()).test();
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }
}
