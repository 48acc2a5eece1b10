/*
 * Receives a request's result: granted only when every permission was granted, otherwise the
 * denied names.
 */
package com.pritetia.asfdsrtf.module.common.permission;

import java.util.List;

/**
 * 接收授权结果
 */

public interface PermissionCallback {
    void onPermissionsGranted(int requestCode, List<String> grantedPermissions);
    void onPermissionsDenied(int requestCode, List<String> deniedPermissions);
}
