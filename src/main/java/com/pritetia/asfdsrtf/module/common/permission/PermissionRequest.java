/*
 * Chained setup of one permission request: each setter returns a PermissionRequest for chaining,
 * and request() then checks the permissions or asks the system for them.
 */
package com.pritetia.asfdsrtf.module.common.permission;

import android.support.annotation.NonNull;

/**
 * 申请权限的链式调用
 */

public interface PermissionRequest {

    @NonNull
    PermissionRequest setPermissions(String... permissions);

    @NonNull
    PermissionRequest setRequestCode(int code);

    @NonNull
    PermissionRequest setRationaleHandler(RationaleHandler rationale);

    PermissionRequest setCallback(PermissionCallback callback);

    void request();

}
