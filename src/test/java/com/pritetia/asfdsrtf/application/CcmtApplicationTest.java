/*
 * Checks that a second onCreate() of the manifest's application, run after two packages are
 * installed, puts both into AppInfoManager's list. The wait before installing and the read of the
 * list both run as tasks on queue 2, so the test sees the list as queue 2 leaves it.
 */
package com.pritetia.asfdsrtf.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The application from the manifest loads the installed-app cache on queue 2 when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CcmtApplicationTest {

    @Test
    public void startLoadsInstalledAppsOnQueue2() throws Exception {
        CcmtApplication app = (CcmtApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CcmtApplication.getInstance());
        // An empty task that is run and waited for, so queue 2 has reached it before the packages
        // are installed.
        runOnQueue2(() -> { });
        install("com.example.one", 10101);
        install("com.example.two", 10102);
        // The start again, now with both packages on the phone.
        app.onCreate();

        List<String> names = new ArrayList<>();
        runOnQueue2(() -> {
            for (AppInfo info : AppInfoManager.getInstance().getAllAppInfos()) {
                names.add(info.getPackageName());
            }
        });
        assertTrue(names.toString(), names.contains("com.example.one") && names.contains("com.example.two"));
    }

    /**
     * Sets only the package name and uid; no label or flags are given.
     */
    private static void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Fails if the task has not finished within 10 s. A task that throws never counts down, so it
     * shows up as this timeout.
     */
    private static void runOnQueue2(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(2, () -> {
            task.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
