/*
 * Receives the request code and the action that resumes or rechecks the request.
 */
package com.pritetia.asfdsrtf.module.common.permission;

/**
 * 权限解释者接口（理论原型）
 * 1. 在android 6.0之前不调用
 * 2. 运行时权限，在决定用户是否授权前调用
 */

public interface RationaleHandler {

    void onRationale(int requestCode, PermissionAction action);

}
