/*
 * Links the confirmation dialog's positive button to SystemAppAdapter. It holds the adapter and
 * the app chosen for that dialog, and on click forwards both, together with the dialog and the
 * button id, to confirmUninstall.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

/**
 * 卸载确认对话框中确定按钮的点击事件监听器
 */
final class UninstallClickListener implements DialogInterface.OnClickListener {
    private final SystemAppAdapter adapter;
    private final AppMgrItem info;

    private UninstallClickListener(SystemAppAdapter adapter, AppMgrItem info) {
        this.adapter = adapter;
        this.info = info;
    }

    /**
     * 工厂方法，用来产生卸载按钮的事件监听器
     */
    public static DialogInterface.OnClickListener create(SystemAppAdapter adapter, AppMgrItem info) {
        return new UninstallClickListener(adapter, info);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.confirmUninstall(info, dialog, which);
    }
}
