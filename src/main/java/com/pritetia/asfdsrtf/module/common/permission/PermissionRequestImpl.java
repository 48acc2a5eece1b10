/*
 * Runs one permission request for an Activity through a headless PermissionFragment that is looked
 * up by the tag "Permissions" and added only if absent, so all requests on one Activity share it
 * and its single callback. setPermissions must be called before request(). Before M, request()
 * reads install-time grants; from M on, it filters out granted permissions, lets a
 * RationaleHandler step in when the system says to show a rationale, and otherwise prompts through
 * the fragment. Every path, prompted or synthesized, ends in the fragment's
 * onRequestPermissionsResult, which picks the granted or denied callback.
 */
package com.pritetia.asfdsrtf.module.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class PermissionRequestImpl implements PermissionRequest {

    private Activity activity;
    private String[] permissions;
    /**
     * Filled by request() on M and later; actionCallback.onRequest prompts for just these, not the
     * full list.
     */
    private String[] deniedPermissions;
    private int requestCode;

    private PermissionFragment fragment;

    private RationaleHandler rationaleHandler;

    /**
     * Handed to the RationaleHandler, which calls onRequest to go on to the system prompt or
     * onCheck to report the current state without prompting.
     */
    private PermissionAction actionCallback = new PermissionAction() {
        @Override
        public void onCheck() {
            // Rechecks every requested permission, not only the denied ones, so the result covers
            // the whole request. Same check as request, so usage access goes through app-ops.
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PermissionUtils.hasPermissions(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            notifyResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onRequest() {
            requestRuntimePermissions(requestCode, deniedPermissions);
        }
    };

    PermissionRequestImpl(Activity activity) {
        // Fails fast here because the fragment lookup below needs the Activity's FragmentManager.
        if (activity == null) throw new IllegalArgumentException("The object can not be null.");
        this.activity = activity;
        fragment = findOrAddFragment(activity);
    }

    private PermissionFragment findOrAddFragment(Activity activity) {
        PermissionFragment fragment = findFragment(activity);
        boolean isNewInstance = (fragment == null);
        if (isNewInstance) {
            fragment = new PermissionFragment();
            FragmentManager fm = activity.getFragmentManager();
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the Activity has saved its state; executing at once also lets a second request made
            // right after find this fragment by tag instead of adding another.
            fm.beginTransaction().add(fragment, "Permissions").commitAllowingStateLoss();
            fm.executePendingTransactions(); // 立即提交Fragment，以保证立即添加到容器中
        }
        return fragment;
    }

    private PermissionFragment findFragment(Activity activity) {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag("Permissions");
    }

    @NonNull
    @Override
    public PermissionRequest setPermissions(String... permissions) {
        // An empty array is accepted: every path then notifies empty arrays, and the fragment
        // reports onPermissionsDenied with an empty list.
        if (permissions == null) throw new IllegalArgumentException("The permissions can not be null.");
        this.permissions = permissions;
        return this;
    }

    @NonNull
    @Override
    public PermissionRequest setRequestCode(int code) {
        // Optional; an unset code stays 0.
        this.requestCode = code;
        return this;
    }

    @NonNull
    @Override
    public PermissionRequest setRationaleHandler(RationaleHandler handler) {
        this.rationaleHandler = handler;
        return this;
    }

    @Override
    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // 加载时权限（安装时）
            int[] grantResults = new int[permissions.length];
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            int permissionCount = permissions.length;
            for (int i = 0; i < permissionCount; i++) {
                // checkPermission gives PERMISSION_GRANTED or PERMISSION_DENIED for each name, so
                // no prompt is shown and the result goes straight to the callback.
                grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
            }
            notifyResult(requestCode, permissions, grantResults);
        } else {                                               // 运行时权限
            deniedPermissions = filterDenied(activity, permissions);
            if (deniedPermissions.length > 0) {
                // True if any denied permission has a rationale to show; only then does the
                // handler see the request, and without a handler the prompt goes out directly.
                boolean shouldShowRequestPermissionRationale = PermissionUtils.shouldShowRationale(activity, deniedPermissions);
                if (shouldShowRequestPermissionRationale && rationaleHandler != null) {
                    rationaleHandler.onRationale(requestCode, actionCallback);
                } else {
                    actionCallback.onRequest();
                }
            } else {
                // Nothing is denied, so grants are synthesized for the whole list; two granted
                // permissions give {GRANTED, GRANTED} and reach the callback's granted branch.
                int[] grantResults = new int[permissions.length];
                for (int i = 0, count = permissions.length; i < count; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                notifyResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public PermissionRequest setCallback(PermissionCallback callback) {
        // Stored on the shared fragment, not on this request, so the last setCallback on an
        // Activity receives the results of any request on it.
        fragment.setCallback(callback);
        return this;
    }

    /**
     * Checks each permission on its own so that PACKAGE_USAGE_STATS, which hasPermissions treats
     * specially only as a single argument, goes through the app-ops check; [CAMERA,
     * PACKAGE_USAGE_STATS] makes two calls, one per name.
     */
    private static String[] filterDenied(Context context, String... permissions) {
        List<String> denieds = new ArrayList<>(1);
        for (String permission : permissions) {
            boolean granted = PermissionUtils.hasPermissions(context, permission);
            if(!granted) denieds.add(permission);
        }
        String[] filtered = new String[denieds.size()];
        return denieds.toArray(filtered);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions(int requestCode, String... permissions) {
        // Asking through the fragment makes the system deliver the answer to the fragment's
        // onRequestPermissionsResult, where the callback is invoked.
        fragment.requestPermissions(permissions, requestCode);
    }

    private void notifyResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls the fragment's handler directly so that checked or synthesized results get the
        // same granted/denied split as the system's.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
