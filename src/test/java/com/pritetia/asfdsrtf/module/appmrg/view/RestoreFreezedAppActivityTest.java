/*
 * Checks the screen that restores frozen apps: three system packages are installed, two are
 * recorded as frozen, and the screen lists just those two. Restoring Radio must run pm enable
 * through su and take it out of the frozen set. Deleting Notes must, after a confirm dialog, start
 * the system uninstaller with an ACTION_DELETE intent for its package. Rows are found through the
 * item tagged on their restore button.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import static com.pritetia.asfdsrtf.module.appmrg.AppHost.SU_LOG;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.suLog;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.appmrg.AppHost;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RestoreFreezedAppActivityTest {

    @Test
    public void restoresOneAndHandsTheOtherToTheSystemUninstaller() throws Exception {
        // Dialer is never marked frozen, which is why the list settles at 2 rows.
        AppHost.install(true, "Radio", 100L, "Notes", 200L, "Dialer", 300L);
        CommonConfigManager.getInstance().addFreezedApp("com.example.radio");
        CommonConfigManager.getInstance().addFreezedApp("com.example.notes");
        AppHost.reload();
        // Clears the su log so suLog only shows commands from this test.
        Files.deleteIfExists(SU_LOG.toPath());
        ActivityController<RestoreFreezedAppActivity> screen = Robolectric.buildActivity(RestoreFreezedAppActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.soft_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        rowOf(list, "com.example.radio").findViewById(R.id.restore_btn).performClick();
        // Restoring removes Radio's row, leaving Notes.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(suLog().contains("pm enable com.example.radio"));
        assertFalse(CommonConfigManager.getInstance().getFreezedApps().contains("com.example.radio"));

        rowOf(list, "com.example.notes").findViewById(R.id.delete_btn).performClick();
        // Delete asks first, and only the positive button starts the uninstall.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent uninstall = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data is a package: URI naming the app to remove.
        assertEquals("package:com.example.notes", uninstall.getDataString());
        screen.pause().stop().destroy();
    }

    private static View rowOf(RecyclerView list, String pkg) {
        // Its result is discarded; it runs before the view holders are looked up.
        AppHost.rows(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row is matched by the package of the AppMgrItem tagged on its restore button.
            if (((AppMgrItem) row.findViewById(R.id.restore_btn).getTag()).getPkgName().equals(pkg)) {
                return row;
            }
        }
        // Fails the test when no row holds the package.
        throw new AssertionError("no row " + pkg);
    }
}
