package com.pritetia.asfdsrtf.module.common.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that receives permission results for its activity and turns them into a single
 * callback call.
 */
public class PermissionFragment extends Fragment {

    private PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the callback survives rotation.
        setRetainInstance(true);
    }

    /**
     * 自动（接收授权结果）调用
     * @param requestCode 请求码
     * @param permissions 用户选择的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragment.onRequestPermissionsResult exists only from API 23, so the super call is
        // skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        // grantResults must be at least as long as permissions. Empty arrays, which the system
        // delivers when its dialog is interrupted, are a cancellation and end in onDenied with an
        // empty list.
        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }
        // With no callback set, the results are dropped.
        if (callback != null) {
            if (deniedPermissions.isEmpty() && permissions.length > 0) {
                callback.onPermissionsGranted(requestCode, grantedPermissions);
            } else {
                callback.onPermissionsDenied(requestCode, deniedPermissions);
            }
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

}
