/*
 * Listener for the cancel button of the rationale dialog built in
 * TrafficMonitorActivity.showRationaleDialog. A press asks the stored permission callback to run
 * its check and then closes the dialog.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.common.permission.PermissionAction;

/**
 * 权限检查操作监听器
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private final PermissionAction callback;

    /**
     * The constructor is private, so outside code must go through create().
     */
    private CancelClickListener(PermissionAction callback) {
        this.callback = callback;
    }

    public static DialogInterface.OnClickListener create(PermissionAction callback) {
        return new CancelClickListener(callback);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCheck();
        dialog.dismiss();
    }
}
