/*
 * Drives the accelerate screen in parallel flows. start() launches a process scan, whose results
 * are grouped per package into items and summed into a cleanable size. At the same time a second
 * job loads all installed apps and feeds their package names one by one to the view as scan
 * progress. When the process scan finishes, the name feed is stopped and the collected items and
 * results are shown. cleanPackages() runs a separate task over the chosen packages, pulling one
 * result at a time and removing each cleaned app from the view; stop() cancels all of it.
 */
package com.pritetia.asfdsrtf.module.accele.presenter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;
import com.pritetia.asfdsrtf.module.accele.contract.AcceleContract;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.processes.manager.ProcessMonitor;
import com.pritetia.asfdsrtf.module.common.processes.manager.ProcessScanner;
import com.pritetia.asfdsrtf.module.common.processes.entity.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用加速Presenter
 */
public class AcceleratePresenter implements AcceleContract.AcceleContractPresenter {

    private ProcessMonitor processMonitor = new ProcessMonitor();
    private ProcessScanner processScanner = new ProcessScanner(1, 2);
    private AcceleContract.AcceleView view;
    private Context context;
    /**
     * Set only once the app list has loaded, so it is null before that; stop and finishScan check
     * it for this reason.
     */
    private ItemScanRunner scanRunner;

    public AcceleratePresenter(AcceleContract.AcceleView view) {
        this.view = view;
        this.context = view.getContext();
    }

    @Override
    public void start() {
        // The process scan and the app-list load run side by side; the app list only feeds the
        // progress text.
        processScanner.execute(new ProcessScanTask(), null);
        ThreadUtils.post(2, () -> scanProcesses());
    }

    void scanProcesses() {
        List<AppInfo> items = AppInfoManager.getInstance().getAllAppInfos();
        // Posted to ThreadUtils id 0, the same id that ItemScanRunner reschedules itself on and
        // removes itself from.
        ThreadUtils.post(0, () -> showItemsGradually(items));
    }

    void showItemsGradually(List items) {
        scanRunner = new ItemScanRunner(items);
        scanRunner.start();
    }

    @Override
    public void stop() {
        processScanner.cancel();
        processMonitor.cancel();
        if (scanRunner != null) {
            scanRunner.stop();
        }
    }

    @Override
    public void cleanPackages(List<String> packageNames) {
        if (packageNames != null && !packageNames.isEmpty()) {
            view.showLoading();
            processMonitor.execute(new BackgroundTask(false) {
                @Override
                public void onResult(Object info) {
                    onAppCleaned((String) info);
                }

                @Override
                protected void onStart() {
                    // Asks for the first result; reportIdle requests each later one.
                    request(1L);
                }

                public void onAppCleaned(String info) {
                    super.onResult(info);
                    Logger.log("AccelePresenter", " thread=" + Thread.currentThread()
                            .getName() + " info=" + info);
                    view.addCleanedApp(info);
                    // The next result is requested only 500 ms after this one has reached the
                    // view, so cleaned apps leave the list one at a time.
                    ThreadUtils.postDelayed(0, () -> this.reportIdle(), 500);
                }

                void reportIdle() {
                    request(1L);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Logger.log("AccelePresenter", " thread=" + Thread.currentThread()
                            .getName());
                    view.hideLoading();
                }
            }, packageNames);
        }
    }

    class ProcessScanTask extends BackgroundTask {

        private long totalSize;
        /**
         * Keyed by package name, so all processes of one app merge into one item.
         */
        private ArrayMap<String, AcceleItem> itemsByPackage = new ArrayMap<>();

        @Override
        public void onResult(Object process) {
            onProcessScanned((ProcessInfo) process);
        }

        public void onProcessScanned(ProcessInfo process) {
            AcceleItem item = buildAppItem(process);
            if (item != null && totalSize != 0L) {//有可加速的包
                // Snapshot of the running total, since totalSize keeps growing as later processes
                // arrive before the posted task runs.
                long size = totalSize;
                ThreadUtils.post(0, () -> this.reportCleanSize(size));
            }
        }

        void reportCleanSize(long cleanSize) {
            view.showCleanableSize(cleanSize);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.log("AccelePresenter", " thread=" + Thread.currentThread()
                    .getName());
            ThreadUtils.post(0, () -> this.finishScan());
        }

        void finishScan() {
            // Stops the app-name feed, so the progress text stops changing once the real results
            // are shown.
            if (scanRunner != null) {
                scanRunner.stop();
            }
            view.showItems(new ArrayList<>(itemsByPackage.values()));
            view.showResults();
        }

        private AcceleItem buildAppItem(ProcessInfo processInfo) {
            AcceleItem item = itemsByPackage.get(processInfo.getPackageName());
            if (item == null) {
                AppInfo app = AppInfoManager.getInstance().getAppInfo(processInfo.getPackageName());
                // Unknown packages, this app itself and system apps are rejected before any memory
                // is counted.
                if (app == null || processInfo.getPackageName().equals(context.getPackageName()) ||
                        app.isSystemApp()) {
                    return null;
                }
                item = AppInfoConverter.AccelerateItemConverter.toAccelerateItem(app);
            }
            item.addUid(processInfo.getUid());
            // Added before the hidden check, so hidden items still count toward the reported
            // total.
            totalSize += processInfo.getMemorySize();
            item.setMemorySize(item.getMemorySize() + processInfo.getMemorySize());
            // Hidden or empty items are not stored, so a later process of the same package builds
            // a fresh item from its AppInfo.
            if (item.isHidden() || item.getMemorySize() <= 0) {
                item = null;
            } else {
                itemsByPackage.put(processInfo.getPackageName(), item);
            }
            return item;
        }
    }

    private class ItemScanRunner implements Runnable {

        int index;
        List<AppInfo> items;
        boolean stopped;

        ItemScanRunner(List<AppInfo> items) {
            this.items = items;
            // Half the list size, e.g. 40 apps give a maximum of 20.
            view.setProgressMax(items.size() / 2);
        }

        @Override
        public void run() {
            // Each call shows one app name and reschedules itself 80 ms later, until the list ends
            // or stop is called.
            if (index < items.size()) {
                view.showScanningApp(items.get(index)
                        .getPackageName());
                index++;
                if (!stopped) {
                    // 80ms后显示下一个
                    ThreadUtils.postDelayed(0, this, 80L);
                }
            }
        }
        public void start() {
            stopped = false;
            // 直接执行
            run();
        }

        public void stop() {
            // 取消待执行的任务
            ThreadUtils.remove(0, this);
            // The flag also covers a run that is already executing, which then does not
            // reschedule.
            stopped = true;
        }
    }
}
