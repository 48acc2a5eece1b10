/*
 * Sets up a fake phone in a fixed order before any activity starts, so each screen finds data as
 * it would at a real start. The setup covers memory figures, four installed apps with sizes and
 * camera app-ops, one running process, the app-info cache reload, a bound NetworkService holding a
 * 1 GB plan, and granted permissions. Each launcher activity is then built, given about a second
 * for posted work, laid out at 720 × 1280 px, drawn into a bitmap and saved. A RuntimeException
 * marks that screen failed but the loop goes on, and one assertion at the end reports every
 * failure together.
 */
package com.pritetia.asfdsrtf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.traffic.service.NetworkService;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import remote.traffic.network.service.aidl.INetworkService;

/**
 * The app's start in its host: opens every launcher activity of the manifest, as Android's launcher
 * would, and writes one PNG per screen to target/screens/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void openEveryLauncherScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A phone always has memory: 4 GB, 1.5 GB of it free.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Some apps on the phone, with their sizes and app-ops, loaded as at the app's start.
        String[] apps = {"Maps", "Camera", "Music", "Settings"};
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // For app i the uid is 10100 + i; only Settings (i = 3) gets FLAG_SYSTEM, and only Camera
        // (i = 1) is allowed the camera op. Multiplication binds before the shift, so codeSize is
        // 12, 24, 36 and 48 MB, and cacheSize is 3, 6, 9 and 12 MB.
        for (int i = 0; i < apps.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + apps[i].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = apps[i];
            info.applicationInfo.uid = 10100 + i;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (i == 3 ? ApplicationInfo.FLAG_SYSTEM : 0);
            PackageStats stats = new PackageStats(info.packageName);
            stats.codeSize = (i + 1) * 12L << 20;
            stats.cacheSize = (i + 1) * 3L << 20;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
            appOps.setMode(AppOpsManager.OP_CAMERA, info.applicationInfo.uid, info.packageName,
                    i == 1 ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        }
        // One of them runs: this machine's own process stands in for it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.example.maps",
                        (int) ProcessHandle.current().pid(), new String[]{"com.example.maps"})));
        // Runs after the packages and the process are faked, so the reload sees them.
        AppInfoManager.getInstance().requestReload();
        // Android binds the app's own NetworkService when the traffic screens ask for it.
        IBinder network = Robolectric.buildService(NetworkService.class).create().get().onBind(null);
        // Registers the created service's binder, so a bindService() for NetworkService from any
        // screen receives this same stub.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NetworkService.class), network);
        // The user has set a 1 GB monthly mobile plan on the Data Plan page.
        TrafficPackageInfoEntity plan = new TrafficPackageInfoEntity();
        plan.setType(1);
        plan.setTotal(1L << 30);
        plan.setStartDay(1);
        // asInterface() finds the stub through queryLocalInterface() because the binder is
        // in-process. The plan has total 1073741824 bytes and start day 1, so its getStatus() is
        // 0.
        INetworkService.NetworkServiceStub.asInterface(network).savePackageInfo(plan);
        // The user allows what the screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        List<String> failed = new ArrayList<>();
        for (ResolveInfo screen : screens) {
            Class<?> type;
            try {
                // A manifest entry whose class is absent is skipped with a message and is not
                // counted as a failure.
                type = Class.forName(screen.activityInfo.name);
            } catch (ClassNotFoundException notBuilt) {
                System.out.println("StartApp: not built yet: " + screen.activityInfo.name);
                continue;
            }
            Activity activity;
            try {
                activity = Robolectric.buildActivity(type.asSubclass(Activity.class), new Intent(launcher).setClassName(
                        screen.activityInfo.packageName, screen.activityInfo.name)).setup().get();
                // Twenty rounds of 50 ms real sleep plus 50 ms of main-looper time give about 1 s
                // of each, so background threads can finish and post their results back before
                // drawing.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                failed.add(screen.activityInfo.name + ": " + e);
                continue;
            }
            View root = activity.getWindow().getDecorView();
            // 720 × 1280 px is the configured 360 × 640 dp screen at xhdpi's scale of 2. The
            // explicit layout gives the decor view a size without a real window.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file is named after the activity's simple class name, so each run overwrites the
            // previous images.
            try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("StartApp: wrote target/screens/" + type.getSimpleName() + ".png");
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
