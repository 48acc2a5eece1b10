/*
 * Runs the cleaning screen through four stages held in stage: 1 scans caches, 2 shows what was
 * found, 3 cleans the chosen items, and 4 shows the result of a second, deeper scan. start loads
 * the installed-app map on ThreadUtils queue 2, then on queue 0 starts the cache scan, whose
 * callback groups items per type and package into groupedItems and adds up totalSize. When that
 * scan ends or is stopped, scanResults builds the result tree, either shows it or skips straight
 * to stage 4, and starts the deep scan. That scan refills groupedItems with lists for installed
 * apps, big files, audio and video. Cleaning pulls one item at a time, and the final result waits
 * until the deep scan has reported finished.
 */
package com.pritetia.asfdsrtf.module.clean.presenter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.StringHelper;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheLevel;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.WarningLevel;
import com.pritetia.asfdsrtf.module.clean.contract.CleanContract;
import com.pritetia.asfdsrtf.module.clean.model.CacheModel;
import com.pritetia.asfdsrtf.module.clean.model.DeepCacheScanner;
import com.pritetia.asfdsrtf.module.clean.model.Cleaner;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.setting.AppRater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CacheCleanPresenter implements
    CleanContract.CleanPresenter {

    private CacheModel cacheModel;
    private Cleaner cleaner;
    private DeepCacheScanner deepScanner;
    /**
     * Set only when the deep scan's callback finishes; finishClean polls it, and start and the
     * deep callback's constructor reset it.
     */
    private boolean scanFinished;
    private boolean cleanSkipped;
    /**
     * One slot per CacheType, indexed by ordinal. During the cache scan each slot is an ArrayMap
     * keyed by package name, during the deep scan an ArrayList, so each collect method may only
     * run while its own kind is stored.
     */
    private List<Object> groupedItems = new ArrayList<>(CacheType.values().length);

    /**
     * Sum of the sizes of the non-group cache items found, own package excluded; scanResults skips
     * cleaning below 20 * 1024 * 1024 = 20971520.
     */
    private long totalSize;
    /**
     * 1 scanning, 2 results shown, 3 cleaning, 4 done; the view reads it through getStage after
     * each refreshProgress.
     */
    private int stage = 1;

    private CleanContract.CleanView view;
    private AppNameDispatcher appScanner;

    public CacheCleanPresenter(CleanContract.CleanView view) {
        this.view = view;
        cacheModel = new CacheModel();
        cleaner = new Cleaner();
        deepScanner = new DeepCacheScanner();
    }

    @Override
    public void start() {
        stage = 1;
        // A new scan starts from nothing: no total and no finished installed scan of a former run.
        totalSize = 0;
        scanFinished = false;
        view.refreshProgress();
        // Loading the app map is posted to queue 2 and its result handed back to queue 0, where
        // the scan and the name ticker are started.
        ThreadUtils.post(2, this::scanInstalledApps);
    }

    void scanInstalledApps() {
        Map<String, AppInfo> appInfoMap = AppInfoManager.getInstance().getAppInfoMap();
        ThreadUtils.post(0, () -> onAppsLoaded(appInfoMap));
    }

    void onAppsLoaded(Map<String, AppInfo> appInfoMap) {
        // If stopScan has already moved to stage 2 before the map arrives, no cache scan or name
        // ticker is started.
        if (stage == 1) {
            cacheModel.execute(new ScanCallback(), appInfoMap);
            appScanner = new AppNameDispatcher(appInfoMap.values());
            appScanner.start();
        }
    }

    @Override
    public void stop() {
        // appScanner stays null until the app map has loaded.
        if (appScanner != null) {
            appScanner.pause();
        }
        cacheModel.cancel();
        cleaner.cancel();
        deepScanner.cancel();
    }

    @Override
    public void stopScan() {
        cacheModel.cancel();
        // Shows whatever has been grouped so far as the scan result.
        scanResults();
    }

    private void scanResults() {
        Logger.log("CacheCleanPresenter", "");
        stage = 2;
        if (appScanner != null) {
            appScanner.pause();
        }
        view.refreshProgress();

        // 收集扫描缓存
        List<CacheItemInfo> itemInfos = collectCacheItems();
        // Redoes parent links and levels from the top, walking deeper than the groups if children
        // have their own children.
        assignLevels(itemInfos, null, 0);
        // 如果没有缓存，或缓存小于20m，直接跳过
        if (itemInfos.isEmpty() || totalSize < 20 * 1024 * 1024) {
            cleanSkipped = true;
            finishCleanStage();
        } else {
            // 显示扫描到的缓存
            cleanSkipped = false;
            view.showItems(itemInfos);
        }
        // 清理内存中的条目
        groupedItems.clear();
        // 后台扫描已安装应用、大文件及音视频
        deepScanner.execute(new InstalledScanCallback(), null);
    }

    @Override
    public void clean(List<CacheItemInfo> flatItems) {
        stage = 3;
        view.refreshProgress();
        Logger.log("CacheCleanPresenter", " seletedItems=" + StringHelper.join(flatItems.iterator(), ";"));
        // CleanCallback removes each cleaned item from the view and ends in finishCleanStage.
        cleaner.execute(new CleanCallback(), flatItems);
    }

    @Override
    public int getStage() {
        return stage;
    }

    private void finishCleanStage() {
        Logger.log("CacheCleanPresenter", "");
        stage = 4;
        view.refreshProgress();
        finishClean();
    }

    private void finishClean() {
        // The final screen needs the deep scan's lists; until that scan ends, this re-posts itself
        // on queue 0 every 50 ms with no retry limit.
        if (scanFinished) {
            Logger.log("CacheCleanPresenter", "");
            List<CacheItemInfo> installedItems = collectInstalledItems();
            assignLevels(installedItems, null, 0);
            view.showCleanResult(installedItems);
            groupedItems.clear();
        } else {
            ThreadUtils.postDelayed(0, this::retryFinishClean, 50L);
        }
    }

    void retryFinishClean() {
        finishClean();
    }

    @Override
    public void stopClean() {
        cleaner.cancel();
        // Shows the rating dialog and ends the stage directly instead of waiting for the cleaner's
        // own finish.
        AppRater.showScoreDialog((Activity) view.getContext());
        finishCleanStage();
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public boolean isCleanSkipped() {
        return cleanSkipped;
    }

    private class ScanCallback extends BackgroundTask {

        ScanCallback() {
            // Each scan starts with one empty package map per CacheType.
            groupedItems.clear();
            // 提前生成groupedItems
            for (int i = 0; i < CacheType.values().length; i++) {
                groupedItems.add(i, new ArrayMap<String, CacheItemInfo>());
            }
        }

        @Override
        public void onResult(Object item) {
            onScannedItem((CacheItemInfo) item);
        }

        public void onScannedItem(CacheItemInfo info) {
            super.onResult(info);
            Logger.log("CacheCleanPresenter", " thread=" + Thread.currentThread().getName());
            // Group entries only end their type's loading; they add nothing to totalSize or the groups.
            if (info.isDefault) {
                // 集合缓存不分包名
                Logger.log("CacheCleanPresenter", " info cacheType=" + info.cacheType);
                view.setCacheTypeLoading(info.cacheType, false);
            } else {
                // 跳过自身包名缓存
                if (!view.getContext().getPackageName().equals(info.packageName)) {
                    groupByPackage(info);
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            scanResults();
        }

        private void groupByPackage(CacheItemInfo info) {
            view.showScanningApp(info.packageName);
            totalSize += info.size;
            // 空缓存不刷新进度
            if (info.size != 0) {
                view.refreshProgress();
            }
            // 按包名分组
            ArrayMap<String, CacheItemInfo> subMap = (ArrayMap<String, CacheItemInfo>) groupedItems.get(info.cacheType.ordinal());
            CacheItemInfo itemInfo = subMap.get(info.packageName);
            // Repeated entries for the same type and package are merged: a first item of 3 and a
            // second of 5 leave one item of 8.
            if (itemInfo != null) {
                itemInfo.size += info.size;
            } else {
                subMap.put(info.packageName, info);
            }
        }
    }

    private class InstalledScanCallback extends BackgroundTask {

        InstalledScanCallback() {
            scanFinished = false;
            groupedItems.clear();
            for (int i = 0; i < CacheType.values().length; i++) {
                groupedItems.add(i, new ArrayList<CacheItemInfo>());
            }
        }

        @Override
        public void onResult(Object item) {
            onInstalledItem((CacheItemInfo) item);
        }

        public void onInstalledItem(CacheItemInfo info) {
            super.onResult(info);
            // Only items of these four types reach the lists; other types and group entries are
            // dropped.
            if ((
                    info.cacheType == CacheType.INSTALLED_APP_CACHE
                    || info.cacheType == CacheType.BIG_FILE_CACHE
                    || info.cacheType == CacheType.VEDIO_CACHE
                    || info.cacheType == CacheType.AUDIO_CACHE
            )
                && !info.isDefault) {
                cacheByType(info);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            markScanFinished();
        }

        private void cacheByType(CacheItemInfo info) {
            Logger.log("CacheCleanPresenter", "");
            List<CacheItemInfo> subList = (List<CacheItemInfo>) groupedItems.get(info.cacheType.ordinal());
            subList.add(info);
        }
    }

    private void markScanFinished() {
        scanFinished = true;
    }

    class CleanCallback extends BackgroundTask {

        CleanCallback() {
            super(false);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Asks for a single item; each cleaned item requests the next one 50 ms later, so
            // items leave the view one at a time.
            request(1L);
        }

        @Override
        public void onResult(Object item) {
            onCleanItem((CacheItemInfo) item);
        }

        public void onCleanItem(CacheItemInfo info) {
            super.onResult(info);
            ThreadUtils.postDelayed(0, this::requestNext, 50L);
            Logger.log("CacheCleanPresenter", " iteminfo=" + info);
            view.removeCleanedItem(info);
        }

        void requestNext() {
            request(1L);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppRater.showScoreDialog((Activity) view.getContext());
            finishCleanStage();
        }
    }

    private List<CacheItemInfo> collectInstalledItems() {
        // Builds one parent entry per non-empty type, in CacheType order, each listing its items
        // as children.
        List<CacheItemInfo> itemInfos = new ArrayList<>(groupedItems.size());
        for (int i = 0, size = groupedItems.size(); i < size; i++) {
            Collection<CacheItemInfo> subList = (Collection<CacheItemInfo>) groupedItems.get(i);
            if (!subList.isEmpty()) {
                itemInfos.add(buildInstalledGroup(i, subList));
            }
        }
        return itemInfos;
    }

    private CacheItemInfo buildInstalledGroup(int index, Collection<CacheItemInfo> subList) {
        CacheType cacheType = CacheType.values()[index];
        CacheItemInfo groupInfo = new CacheItemInfo(cacheType);
        groupInfo.children = new ArrayList<>(subList);
        groupInfo.treeLevel = CacheLevel.PARENT;
        for (CacheItemInfo subInfo : subList) {
            subInfo.parent = groupInfo;
            subInfo.treeLevel = CacheLevel.CHILD;
            groupInfo.size += subInfo.size;
        }
        // Built from the child count after the sizes are summed, since the title may show the size.
        groupInfo.description = CacheItemInfo.buildLabel(groupInfo, groupInfo.children.size());
        return groupInfo;
    }

    private List<CacheItemInfo> collectCacheItems() {
        List<CacheItemInfo> itemInfos = new ArrayList<>(groupedItems.size());
        for (int i = 0, size = groupedItems.size(); i < size; i++) {
            // Only the merged per-package values of each map become children.
            Collection<CacheItemInfo> subList = ((ArrayMap<String, CacheItemInfo>) groupedItems.get(i)).values();
            if (!subList.isEmpty()) {
                itemInfos.add(buildCacheGroup(i, subList));
            }
        }
        return itemInfos;
    }

    private CacheItemInfo buildCacheGroup(int index, Collection<CacheItemInfo> subList) {
        CacheType cacheType = CacheType.values()[index];
        CacheItemInfo groupInfo = new CacheItemInfo(cacheType);
        groupInfo.children = new ArrayList<>(subList);
        groupInfo.treeLevel = CacheLevel.PARENT;
        // A group starts SAFE and drops to NONE as soon as one child is not SAFE, e.g. children
        // SAFE and INSTALLED give NONE.
        groupInfo.warningType = WarningLevel.SAFE;
        for (CacheItemInfo subInfo : subList) {
            subInfo.parent = groupInfo;
            subInfo.treeLevel = CacheLevel.CHILD;
            groupInfo.size += subInfo.size;
            if (subInfo.warningType != WarningLevel.SAFE) groupInfo.warningType = WarningLevel.NONE;
        }
        return groupInfo;
    }

    private class AppNameDispatcher implements Runnable {
        boolean paused;
        int appIndex;
        List<AppInfo> apps;

        AppNameDispatcher(Collection<AppInfo> values) {
            this.apps = new ArrayList<>(values);
            // The total passed is half the app count, e.g. 41 apps give 20.
            view.setScanTotal(apps.size() / 2);
        }

        @Override
        public void run() {
            // Shows one package name per 80 ms tick and stops by itself after the last app.
            if (appIndex < apps.size()) {
                view.showScanningApp(this.apps.get(appIndex).getPackageName());
                appIndex++;
                if (!paused) {
                    ThreadUtils.postDelayed(0, this, 80L);
                }
            }
        }

        public void start() {
            paused = false;
            run();
        }

        /**
         * Removing the pending post stops the next tick; the flag stops a run already in progress
         * from posting again.
         */
        public void pause() {
            ThreadUtils.remove(0, this);
            paused = true;
        }
    }

    private void assignLevels(List<CacheItemInfo> itemInfos, CacheItemInfo parent, int level) {
        for (CacheItemInfo itemInfo : itemInfos) {
            // Depth picks the CacheLevel by ordinal: 0 PARENT, 1 CHILD, 2 GRAND_CHILD; CacheLevel
            // has no entry for depth 3.
            itemInfo.treeLevel = CacheLevel.values()[level];
            itemInfo.parent = parent;
            if (itemInfo.children != null && !itemInfo.children.isEmpty()) {
                assignLevels(itemInfo.children, itemInfo, level + 1);
            }
        }
    }

}
