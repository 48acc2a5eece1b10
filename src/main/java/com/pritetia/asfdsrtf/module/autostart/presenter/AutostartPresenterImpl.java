/*
 * Drives the autostart screen from the shared AutostartModel. loadData polls until the model has
 * loaded, then hands the list for the view's mode to the view. requestRoot runs a root check; on a
 * successful result it marks every listed app disabled, passes their packages to addForbitApps and
 * reloads the view. release cancels the root check and any pending retry.
 */
package com.pritetia.asfdsrtf.module.autostart.presenter;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.autostart.contract.AutostartContract;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartModel;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.root.RootChecker;

import java.util.ArrayList;
import java.util.List;

public class AutostartPresenterImpl implements AutostartContract.AutostartPresenter {
    private RootChecker rootChecker;
    private AutostartContract.AutostartView view;
    // One task for every retry, so release removes each pending one
    private Runnable loadTask = PresenterLoadTask.create(this);

    public AutostartPresenterImpl(AutostartContract.AutostartView view) {
        this.view = view;
        this.rootChecker = new RootChecker();
    }

    @Override
    public void loadData() {
        // Checking the flag first keeps this call out of the getters' blocking wait; they are only
        // reached once loading is done.
        if(AutostartModel.getInstance().isDataInited()){
            List<AutostartInfo> infos;
            // Mode 2 shows the system apps; any other mode shows the user apps.
            if(view.getMode()== 2){
                infos=AutostartModel.getInstance().getSystemAppInfos();
            }else{
                infos=AutostartModel.getInstance().getUserAppInfos();
            }
            view.showInfos(infos);
        }else{
            // Data not loaded yet, try again shortly
            ThreadUtils.postDelayed(0, loadTask,300L);
        }
    }

    /**
     * Called by PresenterLoadTask; each run either shows data or posts the task again 300 ms
     * later, so polling goes on until the load finishes or release removes the task.
     */
    void  retryLoad(){
        this.loadData();
    }
    @Override
    public void requestRoot() {
        this.rootChecker.execute(new BackgroundTask() {
            @Override
            public void onResult(Object result) {
                handleResult((RootChecker.RootResult) result);
            }

            public void handleResult(RootChecker.RootResult result) {
                // A null command result or a negative exit code leaves the config and the view unchanged.
                if(result.commandResult!=null && result.commandResult.exitCode>=0){
                    // Changes are applied before loadData, so the view is handed entries already
                    // set to disabled.
                    AutostartPresenterImpl.this.applyChanges();
                    AutostartPresenterImpl.this.loadData();
                }

            }
        }, RootChecker.RootDialogBuilder.create(view.getContext()).setTitle("").setMessage(R.string.autostart_noroot_message));
    }

    private void applyChanges(){
        List<AutostartInfo> infos;
        if(view.getMode()== 2){
            infos=AutostartModel.getInstance().getSystemAppInfos();
        }else{
            infos=AutostartModel.getInstance().getUserAppInfos();
        }

        List<String> pkgNames=new ArrayList<>(infos.size());
        for (AutostartInfo info:infos){
            // The flag is set on the model's own objects, which the following loadData passes to
            // the view; an empty list still reaches addForbitApps.
            info.setEnabled(false);
            pkgNames.add(info.getPkgName());
        }
        CommonConfigManager.getInstance().addForbitApps(pkgNames);
    }

    @Override
    public void release() {
        this.rootChecker.cancel();
        // Takes loadTask off target 0, where loadData posted it.
        ThreadUtils.remove(0, loadTask);
    }
}
