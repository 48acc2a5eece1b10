/*
 * Drives AcceleActivity against faked running processes backed by real sleep children, and checks
 * the scan, a lock that survives a new activity, and the accelerate step. Work crosses worker
 * queues 1 and 2 and the main looper, so the helpers drain both queues by posting marker tasks and
 * advance the main clock explicitly. scan() must come before any row check, because rows exist
 * only after both queues and the result animation have run.
 */
package com.pritetia.asfdsrtf.module.accele.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The accelerate screen over running processes of the host: real processes on this machine stand
 * in for the apps, so their memory is what the kernel reports for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class AcceleActivityTest {

    /**
     * Child processes started by the test; tearDown() destroys them so none outlives it.
     */
    private final List<Process> processes = new ArrayList<>();

    @After
    public void tearDown() {
        processes.forEach(Process::destroy);
    }

    @Test
    public void scansLocksAndAcceleratesRunningApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivityManager host = shadowOf(app.getSystemService(ActivityManager.class));
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        Map<String, Long> memory = new HashMap<>();
        // com.android.sys is installed as a system app; the screen is expected to list only the
        // other three, as the row count below checks.
        for (String pkg : new String[]{"com.example.one", "com.example.two", "com.example.three", "com.android.sys"}) {
            install(app, pkg, pkg.startsWith("com.android"));
            Process process = new ProcessBuilder("sleep", "600").start();
            processes.add(process);
            running.add(new ActivityManager.RunningAppProcessInfo(pkg, (int) process.pid(), new String[]{pkg}));
            memory.put(pkg, residentBytes(process.pid()));
        }
        host.setProcesses(running);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1536 << 20 bytes is 1.5 GB free and 6144 << 20 is 6 GB total; the summary text must
        // contain both, formatted.
        memoryInfo.availMem = 1536L << 20;
        memoryInfo.totalMem = 6144L << 20;
        host.setMemoryInfo(memoryInfo);
        AppInfoManager.getInstance().requestReload();
        drain(2);

        ActivityController<AcceleActivity> screen = Robolectric.buildActivity(AcceleActivity.class).setup();
        Map<String, View> rows = scan(screen.get());
        assertEquals(3, rows.size());
        for (Map.Entry<String, View> row : rows.entrySet()) {
            AcceleItem item = (AcceleItem) row.getValue().getTag();
            // Each row's size must equal the VmRSS read for its process before the screen started,
            // so the screen reports the same kernel figure. The row's name field must hold that
            // size, formatted.
            assertEquals((long) memory.get(row.getKey()), item.getMemorySize());
            assertEquals(Formatter.formatFileSize(app, item.getMemorySize()), item.getName());
        }
        String summary = ((TextView) screen.get().findViewById(R.id.total_memory_size)).getText().toString();
        assertTrue(summary, summary.contains(Formatter.formatFileSize(app, memoryInfo.availMem))
                && summary.contains(Formatter.formatFileSize(app, memoryInfo.totalMem)));

        // Tapping the row's ImageView locks it. The activity is then destroyed and built anew, so
        // the lock seen afterwards cannot come from the old views.
        child((ViewGroup) rows.get("com.example.one"), ImageView.class).performClick();
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(AcceleActivity.class).setup();
        rows = scan(screen.get());
        AcceleItem locked = (AcceleItem) rows.get("com.example.one").getTag();
        assertTrue(locked.isLocked());
        assertFalse(locked.isSelected());
        // A tap on a locked row's check box leaves it out of the selection.
        child((ViewGroup) rows.get("com.example.one"), CheckBox.class).performClick();
        assertFalse(locked.isSelected());

        View accelerate = screen.get().findViewById(R.id.accele_btn);
        assertTrue(accelerate.isEnabled());
        accelerate.performClick();
        // The host keeps the last killed package; kills are 500 ms apart.
        Set<String> killed = new HashSet<>();
        // The first idle runs the first kill at once, and each 500 ms step runs the next; after
        // each step the set collects the package the host saw last. The locked com.example.one
        // must be absent.
        shadowOf(Looper.getMainLooper()).idle();
        killed.add(host.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        killed.add(host.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(new HashSet<>(Arrays.asList("com.example.two", "com.example.three")), killed);
        assertEquals(1, shownRows(screen.get()).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(accelerate.isEnabled());
    }

    private static void install(Application app, String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reads the resident set size of a Linux process from /proc. Example: the line "VmRSS:
     * 1234 kB" loses every non-digit, leaving 1234, which gives 1234 * 1024 = 1263616 bytes. The
     * 300 ms pause lets that figure settle after the switch to sleep.
     */
    private static long residentBytes(long pid) throws Exception {
        // Measured once the child runs sleep itself, not the launcher that starts it.
        while (!Files.readAllLines(Paths.get("/proc/" + pid + "/comm")).get(0).equals("sleep")) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/status"))) {
            if (line.startsWith("VmRSS:")) {
                return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        throw new AssertionError("no VmRSS for " + pid);
    }

    /**
     * Lets the scan run through queues 1 and 2 and the result animation play, then returns the app
     * rows by package.
     */
    private static Map<String, View> scan(AcceleActivity activity) throws Exception {
        // Two rounds, since work on one queue can post on to the other; then 2 s of main-looper
        // time for the result animation.
        for (int i = 0; i < 2; i++) {
            drain(1);
            drain(2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shownRows(activity);
    }

    private static Map<String, View> shownRows(AcceleActivity activity) {
        RecyclerView list = activity.findViewById(R.id.accele_list);
        Map<String, View> rows = new HashMap<>();
        // Only rows the RecyclerView has attached are seen, hence the tall 2000 dp screen config.
        // Rows of other view types are skipped, and the map is keyed by package.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof LockedLinearItemView) {
                rows.put(((AcceleItem) row.getTag()).getPackageName(), row);
            }
        }
        return rows;
    }

    private static View child(ViewGroup row, Class<? extends View> type) {
        // Searches direct children only and returns the first one of the given type.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns once the marker task on that queue has run, and fails after 10 s.
     */
    static void drain(int queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(queue, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
