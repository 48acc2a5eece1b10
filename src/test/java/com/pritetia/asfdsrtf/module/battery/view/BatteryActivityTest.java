/*
 * Starts real shell processes that burn different amounts of CPU, reports them as running app
 * processes, and checks that the battery screen orders them by share of use and sizes their bars
 * to match. Three of the four packages are installed; the one that is not is expected under the
 * common_others label. Background queue 2 is drained between steps so the app list and the screen
 * have finished loading before assertions, and tearDown destroys every process.
 */
package com.pritetia.asfdsrtf.module.battery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The battery screen without the battery stats service (a normal app has no BATTERY_STATS), so
 * usage is the CPU time the kernel counted for each running process: real processes on this
 * machine that each spin a different number of rounds stand in for the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * Every started process ends in sleep 600, so tearDown destroys each one after the test.
     */
    private final List<Process> processes = new ArrayList<>();

    @After
    public void tearDown() {
        processes.forEach(Process::destroy);
    }

    @Test
    public void listsRunningAppsByTheirShareOfUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        String[] packages = {"com.example.light", "com.example.heavy", "com.example.idle", "com.example.unknown"};
        // Rounds of the shell loop: heavy 400000, light 100000, idle and unknown 0.
        int[] rounds = {100000, 400000, 0, 0};
        for (int i = 0; i < packages.length; i++) {
            // Only indexes 0 to 2 are installed; com.example.unknown has a process but no package.
            if (i < 3) {
                PackageInfo info = new PackageInfo();
                info.packageName = packages[i];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = packages[i];
                // substring(12) drops "com.example.", so the labels are light, heavy and idle, the
                // names asserted below.
                info.applicationInfo.nonLocalizedLabel = packages[i].substring(12);
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            Process process = new ProcessBuilder("sh", "-c",
                    "i=0; while [ $i -lt " + rounds[i] + " ]; do i=$((i+1)); done; exec sleep 600").start();
            processes.add(process);
            running.add(new ActivityManager.RunningAppProcessInfo(packages[i], (int) process.pid(), new String[]{packages[i]}));
        }
        for (Process process : processes) {
            // /proc/<pid>/comm reads sleep once exec has run, meaning the loop is done and the
            // counted CPU time is final.
            while (!new String(Files.readAllBytes(Paths.get("/proc/" + process.pid() + "/comm"))).trim().equals("sleep")) {
                Thread.sleep(20);
            }
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(running);
        // After the process list is set, the app info reload runs on queue 2, and the test waits
        // for that queue.
        AppInfoManager.getInstance().requestReload();
        drain(2);

        BatteryActivity screen = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        drain(2);
        // Runs main-thread work posted once the background load ends.
        shadowOf(Looper.getMainLooper()).idle();

        // shownItems is a private field, read by reflection.
        List<BatteryItem> shown = ReflectionHelpers.getField(screen, "shownItems");
        List<String> names = new ArrayList<>();
        double total = 0;
        for (BatteryItem item : shown) {
            names.add(item.getName());
            total += item.getUsage();
        }
        // Expected order: heavy, light, idle, then the uninstalled package under the common_others
        // label.
        assertEquals("[heavy, light, idle, " + app.getString(R.string.common_others) + "]", names.toString());
        // Only the first three are checked for strictly falling usage.
        assertTrue(shown.get(0).getUsage() > shown.get(1).getUsage() && shown.get(1).getUsage() > shown.get(2).getUsage());
        LinearLayout list = screen.findViewById(R.id.battery_list);
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < shown.size(); i++) {
            float weight = ReflectionHelpers.getField(list.getChildAt(i), "weight");
            // Each bar's weight is its usage over the total: usages 6, 3, 1 and 0 would give 0.6,
            // 0.3, 0.1 and 0.
            assertEquals(shown.get(i).getUsage() / total, weight, 1e-6);
        }
    }

    private static void drain(int queue) throws InterruptedException {
        // Posts a countdown on the queue and waits for it; assertTrue fails the test if it has not
        // run within 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(queue, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
