/*
 * Shows a permission explanation dialog with a fixed title, message and two buttons, with
 * cancelable set to false. The confirm listener is attached to the positive button and the cancel
 * listener to the negative one.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.R;

/**
 * 权限说明对话框：说明为什么需要权限，确认后再次申请，取消则按当前结果继续。
 */
public class RationaleDialogHelper {

    public static void show(Context context, DialogInterface.OnClickListener confirm,
            DialogInterface.OnClickListener cancel) {
        new CommonDialog.Builder(context)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setPositiveButton(R.string.common_sure, confirm)
                .setNegativeButton(R.string.common_cancel, cancel)
                .setCancelable(false)
                .create()
                .show();
    }
}
