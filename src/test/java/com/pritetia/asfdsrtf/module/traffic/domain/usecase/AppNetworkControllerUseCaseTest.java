/*
 * Runs AppNetworkControllerUseCase three times for one uid and checks the commands written to
 * target/su.log and the uids that AppSettings keeps. Blocking adds a rule that sends the uid from
 * afwall-3g-home to afwall-reject. Allowing again leaves no rule naming the uid. With
 * target/su.deny present, the call returns a negative code. The log is deleted before each run, so
 * lines() sees only that run.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.module.common.model.result.ControlResult;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Blocking and allowing an app on mobile data sends the firewall's rule set through su (the
 * stand-in logs it to target/su.log) and keeps the blocked uid in AppSettings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNetworkControllerUseCaseTest {
    private static final int UID = 10987;
    private final File log = new File("target/su.log");
    private final File deny = new File("target/su.deny");

    @After
    public void tearDown() {
        // Removed after every test, even a failing one, so a leftover file cannot refuse su in
        // later runs.
        deny.delete();
    }

    @Test
    public void mobileSwitchDrivesIptablesThroughSu() throws Exception {
        log.delete();
        // An enable value of false blocks the app; any code of zero or more counts as success.
        assertTrue(run(false) >= 0);
        assertTrue(lines().contains("iptables -A afwall-3g-home -m owner --uid-owner " + UID + " -j afwall-reject || exit"));
        assertTrue(lines().contains("iptables -A afwall-reject -j REJECT || exit"));
        assertEquals(Collections.singletonList(UID), AppSettings.getInstance().getAllowed3gUids());

        log.delete();
        assertTrue(run(true) >= 0);
        assertTrue(lines().contains("iptables -P OUTPUT ACCEPT || exit"));
        assertFalse(String.join("\n", lines()).contains("--uid-owner " + UID));
        assertTrue(AppSettings.getInstance().getAllowed3gUids().isEmpty());

        // su refused: a negative code, no rule set, and the uid is not kept
        log.getParentFile().mkdirs();
        deny.createNewFile();
        log.delete();
        assertTrue(run(false) < 0);
        assertFalse(String.join("\n", lines()).contains("afwall"));
        assertTrue(AppSettings.getInstance().getAllowed3gUids().isEmpty());
    }

    /**
     * The callback fills result[0]. The loop idles the main looper and sleeps, up to 1000 times 10
     * ms, about 10 seconds in all. If no result came, reading code throws a NullPointerException.
     */
    private int run(boolean enable) throws InterruptedException {
        final ControlResult[] result = new ControlResult[1];
        new AppNetworkControllerUseCase().execute(new UseCaseCallback<ControlResult>() {
            @Override
            public void onResult(Object r) {
                result[0] = (ControlResult) r;
            }
        }, new AppNetworkControllerUseCase.RequestValues(RuntimeEnvironment.getApplication(),
                Collections.singletonList(UID), enable, 3));
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0].code;
    }

    private List<String> lines() throws Exception {
        // A missing log reads as no lines, so the assertFalse checks still pass when nothing was
        // written.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }
}
