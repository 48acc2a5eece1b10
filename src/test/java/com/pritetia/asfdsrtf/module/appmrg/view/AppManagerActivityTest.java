/*
 * Drives the app manager screen end to end: fake user and system packages are installed through
 * AppHost, the activity is built, and its two pager tabs are found by fragment tag. The test sorts
 * the user list through the drop-down, uninstalls two apps through su and then plays the package
 * removal itself. It then freezes a system app, first with su refused and then allowed, and opens
 * the restore screen. Lists are read back as app names through names, and dialogs through text,
 * and both are polled by waitUntil while background work finishes.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import static com.pritetia.asfdsrtf.module.appmrg.AppHost.SU_DENY;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.SU_LOG;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.row;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.suLog;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.appmrg.AppHost;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppManagerContract;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Test
    public void listsSortsUninstallsAndFreezes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sizes give the size order Alpha (3000), Charlie (2000), Bravo (1000); by name the same
        // apps read Alpha, Bravo, Charlie.
        AppHost.install(false, "Alpha", 3000L, "Bravo", 1000L, "Charlie", 2000L);
        // System apps by size: Systwo (700) before Sysone (500).
        AppHost.install(true, "Sysone", 500L, "Systwo", 700L);
        AppHost.reload();
        // Starts with no su log, so the suLog checks below only match commands this test causes.
        Files.deleteIfExists(SU_LOG.toPath());
        ActivityController<AppManagerActivity> screen = Robolectric.buildActivity(AppManagerActivity.class).setup();
        // Position 0 is the user tab and position 1 the system tab, as the names asserted on each
        // list show.
        Fragment userTab = tab(screen, 0);
        Fragment systemTab = tab(screen, 1);
        RecyclerView users = userTab.getView().findViewById(R.id.soft_list);
        RecyclerView systems = systemTab.getView().findViewById(R.id.soft_list);
        // Both lists load in the background, so the test polls until each holds rows.
        waitUntil(() -> users.getAdapter().getItemCount() > 0 && systems.getAdapter().getItemCount() > 0);
        // System apps start in size order, largest first: 700 before 500.
        assertEquals(Arrays.asList("Systwo", "Sysone"), names(systems));

        // sort by name, then by size again, through the drop-down
        userTab.getView().findViewById(R.id.spinner_btn).performClick();
        ((ViewGroup) userTab.getView().findViewById(R.id.dropdownOrder)).getChildAt(1).performClick();
        // Child 1 of the drop-down orders by name.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(users));
        userTab.getView().findViewById(R.id.spinner_btn).performClick();
        ((ViewGroup) userTab.getView().findViewById(R.id.dropdownOrder)).getChildAt(0).performClick();
        // Child 0 goes back to size order, largest first.
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), names(users));

        // select Charlie and Bravo and uninstall them as root
        row(users, 1).performClick();
        row(users, 2).performClick();
        TextView uninstall = userTab.getView().findViewById(R.id.uninstall_btn);
        // With Charlie and Bravo selected, the button text carries the count 2 and their summed
        // size 2000 + 1000 = 3000 bytes.
        assertEquals(app.getString(R.string.appmrg_uninstall_btn_text, 2, SizeFormatter.formatSize(app, 3000)),
                uninstall.getText().toString());
        uninstall.performClick();
        // The click shows a confirm dialog, and the test waits until its positive button reads
        // common_sure before pressing it.
        waitUntil(() -> text(R.id.btn_positive).equals(app.getString(R.string.common_sure)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // One pm uninstall command per selected package; containsAll leaves their order unchecked.
        waitUntil(() -> suLog().containsAll(Arrays.asList(
                "pm uninstall com.example.charlie", "pm uninstall com.example.bravo")));
        // the phone removes the packages
        for (String pkg : new String[]{"com.example.charlie", "com.example.bravo"}) {
            // The test removes each package from the shadow package manager and broadcasts
            // ACTION_PACKAGE_REMOVED with a package: URI, as the phone would after the uninstall.
            shadowOf(app.getPackageManager()).deletePackage(pkg);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
        }
        // The success toast with count 2 appears only after both removals have been broadcast.
        waitUntil(() -> app.getString(R.string.appmrg_uninstall_successed, 2).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Alpha"), names(users));
        // Exactly one showing dialog carries the score title.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && app.getString(R.string.score_dialog_title).equals(((TextView) d.findViewById(R.id.title_text)).getText().toString())).count());

        // with su refused nothing is frozen
        Files.createFile(SU_DENY.toPath());
        // While the SU_DENY file exists, tapping the top system row's control brings up the root
        // dialog; finally deletes the file even if the wait times out, so the later freeze gets
        // su.
        try {
            ((LinearItemView) row(systems, 0)).getCustomView().performClick();
            waitUntil(() -> app.getString(R.string.root_dialog_title).equals(text(R.id.title_text)));
        } finally {
            Files.delete(SU_DENY.toPath());
        }
        // Nothing was frozen: both system rows remain.
        assertEquals(2, systems.getAdapter().getItemCount());

        // freeze Systwo
        ((LinearItemView) row(systems, 0)).getCustomView().performClick();
        // With su allowed the confirm dialog is titled with the app name.
        waitUntil(() -> "Systwo".equals(text(R.id.title_text)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Confirming removes Systwo from the system list.
        waitUntil(() -> systems.getAdapter().getItemCount() == 1);
        assertTrue(suLog().contains("pm disable-user com.example.systwo"));
        assertEquals(Arrays.asList("Sysone"), names(systems));
        // The freeze is kept in the config's frozen set and in the model's frozen list.
        assertTrue(CommonConfigManager.getInstance().getFreezedApps().contains("com.example.systwo"));
        assertEquals("com.example.systwo", AppManagerModel.getInstance().getFreezedApps().get(0).getPkgName());
        // a list with a null entry shows the apps around it
        List<AppMgrItem> withNull = new ArrayList<>(AppManagerModel.getInstance().getSystemApps());
        // A null placed ahead of Sysone.
        withNull.add(0, null);
        ((AppManagerContract.AppManagerView) systemTab).showApps(withNull);
        // The null is skipped and Sysone still shows.
        assertEquals(Arrays.asList("Sysone"), names(systems));
        // On the system tab the uninstall_btn id is the restore button, which starts
        // RestoreFreezedAppActivity.
        TextView restore = systemTab.getView().findViewById(R.id.uninstall_btn);
        restore.performClick();
        assertEquals(RestoreFreezedAppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Runs the rest of the activity lifecycle so the screen is torn down.
        screen.pause().stop().destroy();
    }

    private static Fragment tab(ActivityController<AppManagerActivity> screen, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // fragment it adds.
        return screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The app names in the list, leaving out this app itself. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object tag : AppHost.rows(list)) {
            // Only packages under com.example. count, which drops this app's own row.
            if (((AppMgrItem) tag).getPkgName().startsWith("com.example.")) {
                names.add(((AppMgrItem) tag).getAppName());
            }
        }
        return names;
    }

    private static String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" while no dialog is showing, so polled conditions stay false instead of
        // throwing.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
