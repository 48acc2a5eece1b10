/*
 * Adapter that passes the permission request's rationale step to TrafficMonitorActivity. Each
 * onRationale call forwards the request code and callback to showRationaleDialog, which shows the
 * confirm/cancel dialog.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import com.pritetia.asfdsrtf.module.common.permission.PermissionAction;
import com.pritetia.asfdsrtf.module.common.permission.RationaleHandler;

/**
 * 权限说明弹框回调监听器
 */
final class RationaleDialogListener implements RationaleHandler {
    private final TrafficMonitorActivity activity;

    private RationaleDialogListener(TrafficMonitorActivity activity) {
        this.activity = activity;
    }

    public static RationaleHandler create(TrafficMonitorActivity activity) {
        return new RationaleDialogListener(activity);
    }

    @Override
    public void onRationale(int requestCode, PermissionAction callback) {
        // The dialog's buttons later call back into this same PermissionAction.
        activity.showRationaleDialog(requestCode, callback);
    }
}
