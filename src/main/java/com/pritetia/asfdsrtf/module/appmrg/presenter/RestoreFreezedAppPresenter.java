/*
 * Lists frozen apps and lets the user restore or uninstall each one. onStart shows the model's
 * frozen apps once it is initialized, and otherwise retries every 300 ms. A delete goes through an
 * item dialog and then hands the package to AppUninstaller. A restore runs pm enable for the
 * package through RootChecker. On success it clears the item's frozen state in the item, the
 * stored config and an EventBus event, then removes the row. onStop cancels any running root task.
 */
package com.pritetia.asfdsrtf.module.appmrg.presenter;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.utils.AppUninstaller;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppItemContract;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.root.RootChecker;

import java.util.List;

public class RestoreFreezedAppPresenter implements AppItemContract.AppItemPresenter {
    private RootChecker taskRunner;
    private Context context;
    private AppItemContract.AppItemView view;

    public RestoreFreezedAppPresenter(AppItemContract.AppItemView view) {
        this.view = view;
        // Context is taken once here and reused for the uninstaller and the root dialog builder.
        this.context = view.getContext();
        this.taskRunner = new RootChecker();
    }

    @Override
    public void onStart() {
        if (AppManagerModel.getInstance().isInitialized()) {
            List<AppMgrItem> items = AppManagerModel.getInstance().getFreezedApps();
            view.showItems(items);
        } else {
            ThreadUtils.postDelayed(0, () -> reload(), 300);
        }
    }

    void reload() {
        onStart();
    }

    @Override
    public void onStop() {
        this.taskRunner.cancel();
    }

    @Override
    public void onDeleteClick(AppMgrItem info) {
        // Nothing is uninstalled until the dialog's confirm callback runs.
        view.showItemDialog(info, (d, w) -> uninstall(info, d, w));
    }

    void uninstall(AppMgrItem info, DialogInterface d, int w) {
        AppUninstaller.uninstall(context, info.getPkgName());
    }

    @Override
    public void onRestoreClick(AppMgrItem info) {
        taskRunner.execute(new BackgroundTask<RootChecker.RootResult>() {
            @Override
            public void onResult(RootChecker.RootResult response) {
                // Only a non-null result with exitCode >= 0 changes state; on any other result the
                // item stays listed and keeps its frozen flag.
                if (response.commandResult != null && response.commandResult.exitCode >= 0) {
                    Logger.log("RestoreFreezedAppPresenter", "run success: " + response.cmd);
                    Logger.log("RestoreFreezedAppPresenter", " info="+info.toString());
                    // Order matters: clear the flag, remove the package from the stored frozen
                    // list, post event 7 with the package and false, then drop the row.
                    info.setFreezed(false);
                    CommonConfigManager.getInstance().removeFreezedApp(info.getPkgName());
                    EventBus.getInstance().post(7,
                                info.getPkgName(), false);
                    view.removeItem(info);
                }
            }
        }, RootChecker.RootDialogBuilder.create(context)
                .setCommand("pm enable " + info.getPkgName())
                .setMessage(R.string.appmrg_rstore_systemapp_noroot_message));
    }
}
