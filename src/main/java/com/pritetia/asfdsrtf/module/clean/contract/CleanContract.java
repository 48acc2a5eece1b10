/*
 * Declares the two sides of the cleaning screen. The screen drives the presenter through start,
 * clean and the stop calls and queries its stage, total size and skip flag, while the presenter
 * pushes scan progress, found items and clean results into the view.
 */
package com.pritetia.asfdsrtf.module.clean.contract;

import android.content.Context;

import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;

import java.util.List;

/**
 * 类说明：清理模块的 Presenter 与 View 接口
 */
public interface CleanContract {

    interface CleanPresenter {

        void start();
        /**
         * 清理选中的项
         */
        void clean(List<CacheItemInfo> items);

        void stopClean();

        void stop();

        void stopScan();

        int getStage();

        long getTotalSize();

        boolean isCleanSkipped();
    }

    interface CleanView {

        void setScanTotal(int total);

        void setCacheTypeLoading(CleanTypes.CacheType cacheType, boolean loading);

        void removeCleanedItem(CacheItemInfo info);

        void showItems(final List<CacheItemInfo> items);

        void showCleanResult(List<CacheItemInfo> items);

        void showScanningApp(String appName);

        /**
         * The presenter casts this to Activity for its rating dialog and compares its package name
         * with scanned items.
         */
        Context getContext();

        /**
         * 刷新清理进度UI
         */
        void refreshProgress();
    }

}
