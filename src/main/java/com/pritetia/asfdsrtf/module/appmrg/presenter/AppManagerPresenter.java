/*
 * Drives the installed-app list screen and batch uninstalling of selected user apps. start shows
 * system or user apps from the shared model once it is initialized, and otherwise retries every
 * 300 ms. release stores the selected user apps in apps and then picks a route. With root working,
 * a confirmation dialog leads to one pm uninstall per app, sent one at a time with 1 s gaps.
 * Without root, it opens each app's details page instead. Both routes set uninstallFinished, and
 * showUninstallResult later counts which packages are still present in the model, shows the totals
 * and clears apps.
 */
package com.pritetia.asfdsrtf.module.appmrg.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppManagerContract;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.root.RootChecker;

import java.util.ArrayList;
import java.util.List;

public class AppManagerPresenter implements AppManagerContract.AppManagerPresenter {
    /**
     * Runs the root check and the command batch; stop cancels whatever it is running.
     */
    private RootChecker taskRunner;
    /**
     * Selected apps stored by release and shared by the dialog, the command batch and the result
     * count; set to null once a result has been shown.
     */
    private List<AppMgrItem> apps;
    private AppManagerContract.AppManagerView view;
    /**
     * Gates showUninstallResult so a refresh shows no toast until an uninstall route has actually
     * run.
     */
    private boolean uninstallFinished;

    public AppManagerPresenter(AppManagerContract.AppManagerView view) {
        this.view = view;
        this.taskRunner = new RootChecker();
    }

    @Override
    public void start() {
        if (AppManagerModel.getInstance().isInitialized()) {
            List<AppMgrItem> apps = null;
            // Mode 2 selects system apps; any other value selects the user apps.
            if (view.getFragmentType() == 2) {
                apps = AppManagerModel.getInstance().getSystemApps();
            } else {
                apps = AppManagerModel.getInstance().getUserApps();
            }
            view.showApps(apps);
        } else {
            // Model not ready yet: reload calls start again after 300 ms, and this repeats until
            // isInitialized returns true.
            ThreadUtils.postDelayed(0, () -> reload(), 300);
        }
    }

    void reload() {
        start();
    }

    @Override
    public void stop() {
        this.taskRunner.cancel();
    }

    @Override
    public void refresh() {
        Logger.log("AppManagerFragment", "" );
        start();
        // Only fragment type 1 reports results, and it does so after start has shown the current
        // list.
        if (view.getFragmentType() == 1) {
            showUninstallResult();
        }
    }

    @Override
    public void release() {
        this.apps = AppManagerModel.getInstance().getSelectedUserApps();
        uninstallFinished = false;
        if (PermissionHelper.isRootEnabled()) {
            taskRunner.execute(new BackgroundTask<RootChecker.RootResult>(true) {
                @Override
                public void onResult(RootChecker.RootResult response) {
                    // A non-null result with exitCode >= 0 counts as working root; a null result
                    // or a negative code falls back to the per-app details pages.
                    if (response.commandResult != null && response.commandResult.exitCode >= 0) {
                        showUninstallDialog();
                    } else {
                        openAppDetails();
                    }
                }
            }, RootChecker.RootDialogBuilder.create(view.getContext())
                    .setCommand("")
                    .setCancelable(false));
        } else {
            openAppDetails();
        }
    }

    private void showUninstallDialog() {
        view.showDialog( apps.size()  , (d , w) -> onUninstallConfirmed(d, w));
    }

    void onUninstallConfirmed(DialogInterface d, int w) {
        runUninstallCommands();
    }

    private void openAppDetails() {
        for (AppMgrItem info : apps) {
            PermissionHelper.openAppDetails(view.getContext(), info.getPkgName());
        }
        // On this route the code cannot see when the user finishes, so it marks the batch done now
        // and lets the next refresh count which packages are gone.
        uninstallFinished = true;
    }

    private void runUninstallCommands() {
        // Reads apps.get(0), so this step needs at least one selected app.
        view.showMessage(apps.size() ,  apps.get(0).getAppName());
        List<String> cmds = buildUninstallCommands(apps);
        taskRunner.execute(new BackgroundTask<RootChecker.RootResult>(false) {
            @Override
            public void onResult(RootChecker.RootResult response) {
                //wait a moment and then continue uninstall next app
                onWaiting(response);
            }

            @Override
            protected void onStart() {
                // The first command is requested 1000 ms after the task starts.
                ThreadUtils.postDelayed(0, () -> onNext(), 1000);
            }

            void onNext() {
                request(1);
            }


            // nextCmd is used as the index of the next app. With 3 apps, nextCmd 1 shows the
            // uninstalling text with the name of apps.get(1). nextCmd 3 equals the size, so the
            // finished text is shown and no further request is scheduled.
            void onWaiting(RootChecker.RootResult response) {
                int nextcmd = response.nextCmd;
                boolean isFinished = nextcmd == apps.size();
                String msg = isFinished ?
                        view.getContext().getString(R.string.appmrg_uninstall_finished) :
                        view.getContext().getString(R.string.appmrg_uninstalling_title, apps.get(nextcmd).getAppName());
                Logger.log("AppManagerPresenter", " nextcmd=" + nextcmd + "  response.cmd=" + response.cmd);
                view.setText( nextcmd, msg);
                if (!isFinished) {
                    ThreadUtils.postDelayed(0, () -> trigger(), 1000);
                }
            }

            void trigger() {
                request(1);
            }

            @Override
            public void onFinish() {
                // Waits 500 ms after the last command, then closes the dialog and reports.
                ThreadUtils.postDelayed(0, () -> onFinished(), 500);
            }


            void onFinished() {
                view.dismissDialog();
                // Must be set before showUninstallResult, or that call would show nothing.
                uninstallFinished = true;
                showUninstallResult();
            }
        }, RootChecker.RootDialogBuilder.create(view.getContext())
                .setCommands(cmds)
                .setCancelable(false)
                .setShowProgress(false));
    }

    private void showUninstallResult() {
        Logger.log("AppManagerFragment", " uninstallFinished=" + uninstallFinished );
        if (uninstallFinished && apps != null
                && apps.size() > 0) {
            // An app counts as failed while the model still returns it for its package name.
            // Example: 5 selected and 2 still found gives 3 successes and 2 failures. The comma
            // joins the two messages only when both are non-empty, and an all-success batch shows
            // only the success text.
            int failCount = 0;
            for (AppMgrItem info : apps) {
                if (AppManagerModel.getInstance().getApp(info.getPkgName()) != null) {
                    failCount++;
                }
            }
            int successCount = apps.size() - failCount;
            String successMsg = successCount <= 0 ? "" :  view.getContext().getString(R.string.appmrg_uninstall_successed, successCount);
            String failMsg = failCount <= 0 ? "" : ((successCount <= 0 ? "" : ", ")
                    + view.getContext().getString(R.string.appmrg_uninstall_failed, failCount));
            String msg = successMsg + failMsg;
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(view.getContext(), msg);
            }
            // Cleared so that a later refresh does not show the same totals again.
            apps = null;
        }
    }

    private List<String> buildUninstallCommands(List<AppMgrItem> apps ) {
        // Commands are built in list order, so command index i uninstalls apps.get(i); the
        // progress text in onWaiting relies on this.
        List<String> cmds = new ArrayList<>(apps.size());
        for (AppMgrItem app : apps) {
            cmds.add("pm uninstall " + app.getPkgName());
            Logger.log("AppManagerPresenter", " cmd=pm uninstall " + app.getPkgName());
        }
        return cmds;
    }
}
