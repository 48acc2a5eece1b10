/*
 * Runs the whole permission flow on Robolectric. Two apps are installed in the shadow package
 * manager with their own uids, their ops are set on AppOpsManager, and AppInfoManager reloads
 * before PermissionActivity opens. The test reads the ViewPager's two lists, opens
 * OpsDetailActivity with the intent the maps row starts and clicks its camera row. It then checks
 * the new mode in AppOpsManager, in the row's OpEntry and in PermissionModel. A package-replaced
 * broadcast must then put a new AppPermission in place for the maps app, with the same counts as
 * before.
 */
package com.pritetia.asfdsrtf.module.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.permission.model.PermissionModel;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;
import com.pritetia.asfdsrtf.module.permission.view.activity.OpsDetailActivity;
import com.pritetia.asfdsrtf.module.permission.view.activity.PermissionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The permission screen lists two apps whose ops are set on the host; switching an op in the
 * details sets it on the host and in the model.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String CAMERA_APP = "com.example.camera";
    private static final String MAPS_APP = "com.example.maps";

    @Test
    public void listsAppsAndOpsAndSwitchesAnOp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // These uids must match the ones passed to setMode below, since AppOpsManager keys each op
        // by uid and package.
        install(CAMERA_APP, 10201);
        install(MAPS_APP, 10202);
        // Camera is ignored only for the camera app, so that app starts with one disabled op; the
        // maps app, with both ops allowed, starts with none.
        appOps.setMode(AppOpsManager.OP_CAMERA, 10201, CAMERA_APP, AppOpsManager.MODE_IGNORED);
        appOps.setMode(AppOpsManager.OP_CAMERA, 10202, MAPS_APP, AppOpsManager.MODE_ALLOWED);
        appOps.setMode(AppOpsManager.OP_COARSE_LOCATION, 10202, MAPS_APP, AppOpsManager.MODE_ALLOWED);
        // Called after the installs and modes are set, so the reload sees them.
        AppInfoManager.getInstance().requestReload();

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView byApp = (RecyclerView) pager.getChildAt(0);
        RecyclerView byOp = (RecyclerView) pager.getChildAt(1);
        waitFor(() -> byApp.getAdapter().getItemCount() == 2);
        // Two op groups in all: camera, which is set for both apps, and coarse location.
        assertEquals(2, byOp.getAdapter().getItemCount());
        assertEquals(1, PermissionModel.getInstance().getApp(CAMERA_APP).getDisableOpCount());
        assertEquals(0, PermissionModel.getInstance().getApp(MAPS_APP).getDisableOpCount());

        // rowWithTag compares tags by identity, so the row must carry the model's own
        // AppPermission object.
        View mapsRow = rowWithTag(byApp, PermissionModel.getInstance().getApp(MAPS_APP));
        mapsRow.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        OpsDetailActivity ops = Robolectric.buildActivity(OpsDetailActivity.class, detail).setup().get();
        RecyclerView opList = ops.findViewById(R.id.ops_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, opList.getAdapter().getItemCount());
        View cameraRow = null;
        // The loop does not stop at a match; of the two rows, exactly one holds the camera op.
        for (int i = 0; i < opList.getChildCount(); i++) {
            if (((AppPermission.OpEntry) opList.getChildAt(i).getTag()).getOp() == AppOpsManager.OP_CAMERA) {
                cameraRow = opList.getChildAt(i);
            }
        }
        assertNotNull(cameraRow);
        cameraRow.performClick();

        // One click moved the maps app's camera op from allowed to ignored, and its disabled count
        // goes from 0 to 1.
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.checkOpNoThrow(AppOpsManager.OP_CAMERA, 10202, MAPS_APP));
        assertEquals(AppOpsManager.MODE_IGNORED, (int) ((AppPermission.OpEntry) cameraRow.getTag()).getMode());
        assertEquals(1, PermissionModel.getInstance().getApp(MAPS_APP).getDisableOpCount());
        // Pause and resume run before the op-group check, so it reads the state after the screen
        // resumes; by then both apps have camera ignored.
        controller.pause().resume();
        assertEquals(2, PermissionModel.getInstance().getOpGroup(AppOpsManager.OP_CAMERA).countChanged());

        // an update of the app keeps its ops
        AppPermission before = PermissionModel.getInstance().getApp(MAPS_APP);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", MAPS_APP, null)));
        // before is held by reference, so the wait ends only once the update has built a new
        // object.
        waitFor(() -> PermissionModel.getInstance().getApp(MAPS_APP) != before);
        assertEquals(2, PermissionModel.getInstance().getApp(MAPS_APP).getOpCount());
        assertEquals(1, PermissionModel.getInstance().getApp(MAPS_APP).getDisableOpCount());
    }

    private static View rowWithTag(RecyclerView list, Object tag) {
        // Idles the main looper first so the list has laid out its rows; a missing row fails with
        // an AssertionError instead of returning null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() == tag) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + tag);
    }

    private static void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each a real 50 ms sleep for background threads plus 50 ms of
        // main-looper time for posted and delayed tasks, about 5 seconds before the final
        // assertEquals fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
