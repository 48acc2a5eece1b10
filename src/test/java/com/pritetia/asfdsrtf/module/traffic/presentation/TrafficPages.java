/*
 * Gives the traffic page tests a prepared host and ways to synchronise with it: startHost must run
 * before an activity is built so that binding finds the service, after which tests poll conditions
 * with waitUntil, which advances the main looper, and locate views inside dialogs with find.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.module.traffic.service.NetworkService;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import remote.traffic.network.service.aidl.INetworkService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host set-up shared by the traffic page tests: the bound NetworkService, installed apps, a SIM,
 * and waiting for the background queues.
 */
final class TrafficPages {
    /**
     * Bytes in one megabyte, 1,048,576; being long, it keeps products such as 2048 * MB
     * (2,147,483,648) from overflowing int.
     */
    static final long MB = 1024L * 1024L;

    private TrafficPages() {
    }

    /**
     * Starts NetworkService and lets bindService hand out its binder; grants READ_PHONE_STATE and
     * inserts a SIM; turns the one-time guide off.
     */
    static INetworkService startHost(boolean phoneStateGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate; registering its binder for the
        // component makes bindService calls for NetworkService connect to this same instance.
        NetworkService service = Robolectric.setupService(NetworkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
                service.onBind(null));
        // With false the permission stays ungranted, for tests of the denied path.
        if (phoneStateGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        AppSettings.getInstance().setShowNavigationView(false);
        return INetworkService.NetworkServiceStub.asInterface(service.onBind(null));
    }

    static void installApp(String pkg, int uid, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // The package manager reports a set nonLocalizedLabel as the app's label.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static TrafficInfoEntity row(String pkg, long mobile, long wifi, long time) {
        TrafficInfoEntity info = new TrafficInfoEntity(pkg);
        info.setMobileTraffic(mobile);
        info.setWifiTraffic(wifi);
        info.setTime(time);
        return info;
    }

    /**
     * Only hour and minute are set; seconds and milliseconds stay those of now, so todayAt(9)
     * gives 09:05 today plus the current seconds, and two calls can differ slightly.
     */
    static long todayAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 5);
        return calendar.getTimeInMillis();
    }

    /**
     * Runs the main looper (and lets the background queues work) until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no idling;
        // otherwise up to 300 rounds each advance the looper clock 50 ms and sleep 10 ms for
        // background threads, at most 15 s of looper time and about 3 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final check lets a condition met during the last round pass.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Depth-first search returning root itself if it matches, else the first match among the
     * children in order, or null when none; callers dereference the result, so a missing view ends
     * in a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
