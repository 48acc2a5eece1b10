/*
 * Checks that a request built with PermissionUtils, with Host as its callback, ends in Host's
 * onPermissionsGranted or onPermissionsDenied. Robolectric starts the system permission dialog as
 * an activity for result. The tests take that intent with getNextStartedActivityForResult and feed
 * an answer back with receiveResult, or they grant the permission on the shadow application before
 * asking again.
 */
package com.pritetia.asfdsrtf.module.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pritetia.asfdsrtf.base.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    public static class Host extends BaseActivity {
        /**
         * Each list stays null until its callback runs, and each call replaces the list rather
         * than adding to it.
         */
        List<String> granted, denied;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            granted = perms;
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied = perms;
        }
    }

    @Test
    public void theSystemAnswerEndsInTheActivityCallbacks() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        request(host);
        // The user says no in the system's permission dialog.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Passing the started intent back is what matches this result to the pending request; the
        // extras name one permission and mark it denied.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        assertEquals(Collections.singletonList(PHONE), host.denied);

        // Once the permission is granted, a second request reaches onPermissionsGranted with it.
        shadowOf(host.getApplication()).grantPermissions(PHONE);
        request(host);
        assertEquals(Collections.singletonList(PHONE), host.granted);
    }

    @Test
    public void anInterruptedSystemDialogIsNoGrant() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        request(host);
        // The system's dialog goes away without an answer, which it sends as empty arrays.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // No names come back, so granted stays null and the request ends in onPermissionsDenied
        // with an empty list.
        assertNull(host.granted);
        assertEquals(Collections.emptyList(), host.denied);
    }

    private static void request(Host host) {
        PermissionUtils.newRequest(host).setRequestCode(200).setPermissions(PHONE).setCallback(host).request();
    }
}
