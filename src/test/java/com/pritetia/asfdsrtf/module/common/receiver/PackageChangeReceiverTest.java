/*
 * Follows one package through install and uninstall. Each step changes the shadow package manager
 * first, then sends the matching package broadcast and idles the main looper so the receiver runs.
 * cached() then reads AppInfoManager's cache on ThreadUtils queue 2. A listener records each
 * callback as a string, so the final assertion checks both the events and their order, and any
 * updated event makes it fail.
 */
package com.pritetia.asfdsrtf.module.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private static final String PKG = "com.example.game";

    @Test
    public void installThenUninstallFollowsInCacheAndListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Registered before either broadcast so it hears both; the test never removes it from the
        // singleton.
        AppInfoManager.getInstance().addListener(new AppInfoListener<AppInfo>() {
            public void onAdded(AppInfo info) { heard.add("added " + info.getPackageName()); }
            public void onRemoved(AppInfo info) { heard.add("removed " + info.getPackageName()); }
            public void onUpdated(AppInfo info) { heard.add("updated " + info.getPackageName()); }
        });

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(app, Intent.ACTION_PACKAGE_ADDED);
        assertNotNull(cached());

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(app, Intent.ACTION_PACKAGE_REMOVED);
        assertNull(cached());
        // Exactly two events, added before removed.
        assertEquals(Arrays.asList("added " + PKG, "removed " + PKG), heard);
    }

    private static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", PKG, null)));
        // sendBroadcast only queues delivery on the main looper; idle delivers it before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads the cache on its own queue, after the change posted there. */
    private static AppInfo cached() throws InterruptedException {
        // A one-element array lets the lambda, which cannot assign a local variable, hand back its
        // result.
        AppInfo[] result = new AppInfo[1];
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(2, () -> {
            result[0] = AppInfoManager.getInstance().getAppInfo(PKG);
            done.countDown();
        });
        // await gives up after 10 seconds without throwing, and result[0] is then still null.
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }
}
