/*
 * Shared helpers for app-list tests. install() fakes packages with sizes in the package manager,
 * and reload() pushes them through AppInfoManager. drain(), waitUntil() and rows() step the worker
 * queues, the main clock and the list, so a test can read rows by their tags. suLog() reads the
 * lines in SU_LOG, and SU_DENY is a path that tests share.
 */
package com.pritetia.asfdsrtf.module.appmrg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The phone the app lists see: installed apps with sizes, the app cache, and su's log. */
public class AppHost {

    public static final File SU_LOG = new File("target/su.log");
    public static final File SU_DENY = new File("target/su.deny");

    /** Installs apps given as label, size pairs, as com.example.(label in lower case). */
    public static void install(boolean system, Object... nameSizes) {
        Application app = RuntimeEnvironment.getApplication();
        // Arguments alternate label and size. Each size must be a Long (10L << 20, not 10 << 20)
        // or the cast throws, and an odd count fails on the missing last size. Example: "Maps",
        // 10L << 20 installs com.example.maps with a 10 MB codeSize.
        for (int i = 0; i < nameSizes.length; i += 2) {
            String name = (String) nameSizes[i];
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
            PackageStats stats = new PackageStats(info.packageName);
            stats.codeSize = (Long) nameSizes[i + 1];
            shadowOf(app.getPackageManager()).addPackage(info, stats);
        }
    }

    /** Reloads the app cache, with the sizes that arrive on the main thread. */
    public static void reload() {
        AppInfoManager.getInstance().requestReload();
        // Queue 2 runs the reload first; the main-looper idle then delivers the size results.
        drain(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drain(int queue) {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(queue, done::countDown);
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the queues and the main clock in small steps until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Runs at most 200 rounds, each draining both queues and adding 100 ms of main-clock time,
        // for 20 s of simulated time, and stops early once the condition holds. The condition is
        // checked once more at the end for the assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            drain(1);
            drain(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The tags of the list's rows in list order, after laying the list out. */
    public static List<Object> rows(RecyclerView list) {
        // The fixed 720 × 3000 px layout binds a holder for every row that fits; a position beyond
        // that height has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView.getTag());
        }
        return rows;
    }

    public static View row(RecyclerView list, int position) {
        rows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static List<String> suLog() {
        try {
            // A missing log reads as an empty list rather than an error.
            return SU_LOG.exists() ? Files.readAllLines(SU_LOG.toPath()) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
