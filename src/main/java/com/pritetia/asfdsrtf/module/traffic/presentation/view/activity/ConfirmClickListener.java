/*
 * Listener for the confirm button of the rationale dialog built in
 * TrafficMonitorActivity.showRationaleDialog. A press asks the stored permission callback to make
 * the actual request and then closes the dialog.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.common.permission.PermissionAction;

/**
 * 权限请求操作监听器
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final PermissionAction callback;

    private ConfirmClickListener(PermissionAction callback) {
        this.callback = callback;
    }

    public static DialogInterface.OnClickListener create(PermissionAction callback) {
        return new ConfirmClickListener(callback);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calling onRequest rather than onCheck is the only difference from CancelClickListener.
        callback.onRequest();
        dialog.dismiss();
    }
}
