/*
 * Defines the two sides of the accelerate screen: the view, which the presenter drives with scan
 * progress, found items, cleanable size and cleaning results, and the presenter, which the view
 * starts, asks to clean chosen packages and stops.
 */
package com.pritetia.asfdsrtf.module.accele.contract;

import android.content.Context;

import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;

import java.util.List;

/**
 * 应用加速Contract
 */
public interface AcceleContract {
    interface AcceleView{
        void showItems(List<AcceleItem> items);

        /**
         * The presenter reads this once in its constructor and uses it to leave the app's own
         * package out of the results.
         */
        Context getContext();

        /**
         * 显示加速的概要信息
         * @param isAllSelected 是否全选
         * @param accelerateSize 可以加速的大小
         * @param totalSize 总大小
         * @param hasLockedItem 是否有锁定的程序
         */
        void updateSummary(boolean isAllSelected, long accelerateSize, long totalSize, boolean hasLockedItem);

        /**
         * 显示可清理的大小
         * @param size 可清理的大小
         */
        void showCleanableSize(long size);

        /**
         * 显示正在扫描的APP
         */
        void showScanningApp(String packageName);

        /**
         * 添加已清理的APP
         */
        void addCleanedApp(String packageName);

        /**
         * Called after the scan ends, right after showItems.
         */
        void showResults();

        /**
         * 设置进度条的最大值
         */
        void setProgressMax(int maxProgress);

        void showLoading();

        void hideLoading();
    }

    interface AcceleContractPresenter{
        /**
         * 开始扫描
         */
        void start();

        /**
         * 加速APP
         */
        void cleanPackages(List<String> packageNames);

        /**
         * 停止扫描和清理任务
         */
        void stop();
    }


}
