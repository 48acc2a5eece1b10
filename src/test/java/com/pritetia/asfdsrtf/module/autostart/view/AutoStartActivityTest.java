/*
 * Tests the user tab of the autostart screen. The first test marks this app as a system app,
 * installs two user apps and one system app, toggles Mail, rebuilds the screen to see the choice
 * kept, refuses su to get the no-root message, and then disables every user app at once. The
 * second keeps background queue 2 busy while the screen opens, frees it, destroys the screen, then
 * runs the main looper for a second; it passes if nothing throws. Helpers find the user tab by
 * pager tag and rows by AutostartInfo name.
 */
package com.pritetia.asfdsrtf.module.autostart.view;

import static com.pritetia.asfdsrtf.module.appmrg.AppHost.SU_DENY;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.drain;
import static com.pritetia.asfdsrtf.module.appmrg.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.appmrg.AppHost;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AutoStartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void togglesOneAndDisablesAllUserApps() throws Exception {
        // this app itself came with the phone here, so the user tab holds just the two apps
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Mail and Maps are the user apps; Phone, installed as a system app next, stays off the
        // user tab.
        AppHost.install(false, "Mail", 1L, "Maps", 1L);
        AppHost.install(true, "Phone", 1L);
        AppHost.reload();
        ActivityController<AutoStartActivity> screen = Robolectric.buildActivity(AutoStartActivity.class).setup();
        // Both start allowed, and the disable-all button counts 2 apps.
        assertEquals(Arrays.asList(true, true), switches(screen));
        assertEquals(app.getString(R.string.autostart_one_key_disable, 2), button(screen).getText().toString());

        rowNamed(screen, "Mail").performClick();
        // Tapping Mail's row turns its switch off, and the button count drops to 1.
        waitUntil(() -> switches(screen).equals(Arrays.asList(false, true)));
        assertEquals(app.getString(R.string.autostart_one_key_disable, 1), button(screen).getText().toString());
        screen.pause().stop().destroy();
        // A new activity reads Mail's state back, so the choice outlives the first screen.
        ActivityController<AutoStartActivity> again = Robolectric.buildActivity(AutoStartActivity.class).setup();
        assertEquals(Arrays.asList(false, true), switches(again));

        // While SU_DENY exists, disabling all shows the no-root message; finally deletes the file
        // so the next press gets su.
        Files.createFile(SU_DENY.toPath());
        try {
            button(again).performClick();
            waitUntil(() -> app.getString(R.string.autostart_noroot_message).equals(message()));
        } finally {
            Files.delete(SU_DENY.toPath());
        }
        // With su refused no switch changed.
        assertEquals(Arrays.asList(false, true), switches(again));

        button(again).performClick();
        waitUntil(() -> switches(again).equals(Arrays.asList(false, false)));
        // With no user app left to disable, the button is disabled.
        assertFalse(button(again).isEnabled());
        // Both packages end up in the config's forbit list.
        assertTrue(CommonConfigManager.getInstance().getForbitApps().containsAll(
                Arrays.asList("com.example.mail", "com.example.maps")));
        again.pause().stop().destroy();
    }

    @Test
    public void leavingBeforeTheListLoadsEndsItsRetries() throws Exception {
        // The background queue is busy when the screen opens, so its tabs wait for the list.
        CountDownLatch busy = new CountDownLatch(1);
        // The task blocks queue 2 until the latch is released, so the screen opens with its list
        // work stuck behind it.
        ThreadUtils.post(2, () -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<AutoStartActivity> screen = Robolectric.buildActivity(AutoStartActivity.class).setup();
        // Freeing the queue and draining it lets the list load finish before the screen is
        // destroyed.
        busy.countDown();
        drain(2);
        // The screen is destroyed before the main looper runs the tabs' next tries.
        screen.pause().stop().destroy();
        // the list loaded just as the user left: the tabs' next try must not reach their gone views
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment userTab(ActivityController<AutoStartActivity> screen) {
        // Position 0 in the pager's FragmentPagerAdapter tag is the user tab.
        return screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
    }

    private static RecyclerView list(ActivityController<AutoStartActivity> screen) {
        return userTab(screen).getView().findViewById(R.id.soft_list);
    }

    private static TextView button(ActivityController<AutoStartActivity> screen) {
        return userTab(screen).getView().findViewById(R.id.forbit_allapps_autostart_btn);
    }

    /** The switches of Mail and Maps on the user tab, once it lists them. */
    private static List<Boolean> switches(ActivityController<AutoStartActivity> screen) {
        // Each call waits for both rows, so reads right after a new screen is built also wait for
        // its list to load.
        waitUntil(() -> list(screen).getAdapter().getItemCount() == 2);
        List<Boolean> states = new ArrayList<>();
        for (String name : new String[]{"Mail", "Maps"}) {
            // The row's custom view is a Switch that holds the app's autostart state.
            states.add(((Switch) rowNamed(screen, name).getCustomView()).isChecked());
        }
        return states;
    }

    private static LinearItemView rowNamed(ActivityController<AutoStartActivity> screen, String name) {
        // Tags come back in adapter order, so index i is the view holder at adapter position i.
        List<Object> rows = AppHost.rows(list(screen));
        for (int i = 0; i < rows.size(); i++) {
            if (((AutostartInfo) rows.get(i)).getAppName().equals(name)) {
                return (LinearItemView) list(screen).findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog is showing or it has no content view, so polled conditions stay
        // false.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.content);
        return text == null ? "" : text.getText().toString();
    }
}
