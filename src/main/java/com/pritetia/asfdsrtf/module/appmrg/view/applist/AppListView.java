package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.Collection;

/**
 * 应用程序列表的接口
 */
public interface AppListView {

    /**
     * 设置应用程序列表信息
     * @param apps 应用程序信息的集合
     */
    void setApps(Collection<AppMgrItem> apps);

    /**
     * 根据排序类型开始排序
     * @param menuId 排序类型
     */
    void sort(int menuId);

}
