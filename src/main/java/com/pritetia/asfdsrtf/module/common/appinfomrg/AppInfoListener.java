package com.pritetia.asfdsrtf.module.common.appinfomrg;

/**
 * AppInfoManager calls these on thread 2 while holding its listener lock.
 */
public interface AppInfoListener<T> {
    /**
     * 当列表新增T时回调此方法
     * @param t
     */
    void onAdded(T t);

    /**
     * 当从列表中删除T时回调此方法
     * @param t
     */
    void onRemoved(T t);
    
    void onUpdated(T t);
}
