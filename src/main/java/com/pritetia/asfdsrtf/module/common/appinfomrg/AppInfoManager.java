/*
 * Keeps an in-memory map from package name to AppInfo for installed packages, filled from
 * PackageManager and kept current by EventBus events. Events arrive through onEvent and are
 * reposted to worker thread 2. There they add, refresh or drop one cache entry, and then the
 * matching AppInfoListener callback runs with that same AppInfo instance. The read methods check
 * that they run on thread 2, so reads and event-driven changes share one thread; requestReload
 * also rebuilds the whole map there. Code, data and cache sizes are filled later by an
 * asynchronous PackageManager callback that is looked up by reflection.
 */
package com.pritetia.asfdsrtf.module.common.appinfomrg;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInfoManager implements EventBus.EventListener<Integer, String> {
    
    /**
     * Holder idiom: the singleton is built on the first getInstance call, when the class loader
     * initialises this nested class, and that initialisation runs only once even across threads.
     */
    private static class InstanceHolder {
        private static AppInfoManager instance = new AppInfoManager();
    }

    public static AppInfoManager getInstance(){
        return InstanceHolder.instance;
    }
    /**
     * 所有安装应用程序的信息
     */
    private static ArrayMap<String, AppInfo> appInfos = new ArrayMap<>();

    /**
     * 应用程序列表改变监听器集合
     */
    private List<AppInfoListener<AppInfo>> listeners = new ArrayList<>();

    /**
     * Stays null when the runtime PackageManager class has no getPackageSizeInfo(String,
     * IPackageStatsObserver); then fillAppInfo never touches the size fields.
     */
    private Method packageSizeMethod = null;
    private PackageManager packageManager = null;

    private AppInfoManager() {
        // packageManager must be set before findSizeMethod, which reflects on its runtime class;
        // registering for events 6 and 10 comes after both fields are set.
        this.packageManager  =CcmtApplication.getContext().getPackageManager();
        findSizeMethod();
        EventBus.getInstance().register(6,this);
        EventBus.getInstance().register(10,this);
    }

    /**
     * Returns at once; the full rebuild runs later on thread 2, so a read issued right after may
     * still see the old map.
     */
    public void requestReload() {
        Logger.log("AppInfoModel", "");
        ThreadUtils.post(2,()-> reload());
    }

    void reload() {
        loadInstalledPackages();
    }

    public AppInfo getAppInfo(String pkgName) {
        ThreadUtils.checkThread(2);
        AppInfo result = appInfos.get(pkgName);
        // Hands back a copy made by the AppInfo copy constructor, so callers changing it leave the
        // cached entry alone; null when the package is not cached.
        return result != null ? new AppInfo(result) : null;
    }

    public Map<String, AppInfo> getAppInfoMap() {
        ThreadUtils.checkThread(2);
        // Only the map is new; its values are the cached AppInfo objects themselves.
        return new ArrayMap<>(appInfos);
    }

    public List<AppInfo> getAppInfosByUid(int uid) {
        ThreadUtils.checkThread(2);

        List<AppInfo> result = new ArrayList<AppInfo>();
        // Linear scan over every cached entry; several packages can share one uid, so the list can
        // hold more than one, and it holds the cached objects, not copies. An unknown uid gives an
        // empty list.
        for (AppInfo appInfo : appInfos.values()) {
            if (appInfo != null && appInfo.getUid() == uid) {
                result.add(appInfo);
            }
        }
        return result;
    }

    /**
     * 获取所有安装应用程序的信息
     *
     * @return
     */
    public List<AppInfo> getAllAppInfos() {
        Logger.log("AppInfoModel", "");
        ThreadUtils.checkThread(2);
        return new ArrayList<>(appInfos.values());
    }

    /**
     * 添加应用程序信息改变监听器
     *
     * @param listener
     */
    public void addListener(AppInfoListener<AppInfo> listener) {
        synchronized (listeners) {
            if (listener == null) {
                throw new NullPointerException();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 删除应用程序信息改变监听器
     *
     * @param listener
     */
    public void removeListener(AppInfoListener<AppInfo> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onEvent(int what, Integer arg1, String arg2) {
        // Called on whatever thread EventBus delivers on; reposting to thread 2 keeps every cache
        // change on the thread the read methods check for.
        ThreadUtils.post(2,()->dispatchEvent(what,arg1,arg2));
    }

    void dispatchEvent(int what, Integer arg1, String arg2){
        // Event 6 carries an action code in arg1 and a package name in arg2; event 10 uses only
        // arg2 and notifies removal only if that package was cached. Other codes are ignored.
        switch (what)
        {
            case 6:
                handleCommand(arg1, arg2);
                break;
            case 10:
                AppInfo result = removeAppInfo(arg2);
                if (result != null)
                {
                    notifyRemoved(result);
                }
                break;
            default:
                break;
        }
    }

    private void handleCommand(Integer action, String pkgName) {
        // A null action throws while unboxing. Codes other than 1-3 are ignored.
        switch (action) {
            case 1: {
                // Action 1 goes through queryAppInfo, so a package already cached is refreshed in
                // place rather than stored twice.
                notifyAdded(fetchAppInfo(pkgName));
                break;
            }
            case 2: {
                // notifyRemoved skips the null returned for a package that was not cached.
                notifyRemoved(removeAppInfo(pkgName));
                break;
            }
            case 3: {
                notifyUpdated(queryAppInfo(pkgName));
                break;
            }
        }

    }

    /**
     * 通知应用程序信息列表改变的监听器我有新程序添加。<br/>
     * 注意：该方法在调用时进行同步锁<br/>
     * 注意：不能在该方法的回调中添加/删除监听器
     *
     * @param appInfo 添加的应用程序信息
     */
    private void notifyAdded(AppInfo appInfo) {
        // Callbacks run on the calling thread while the list lock is held, so a slow listener also
        // blocks addListener and removeListener on other threads.
        synchronized (listeners) {
            if (null != appInfo) {
                for (AppInfoListener<AppInfo> listener : listeners) {
                    listener.onAdded(appInfo);
                }
            }
        }
    }

    /**
     * 通知应用程序信息列表改变的监听器我有程序删除。<br/>
     * 注意：该方法在调用时进行同步锁<br/>
     * 注意：不能在该方法的回调中添加/删除监听器
     *
     * @param appInfo 删除的应用程序信息
     */
    private void notifyRemoved(AppInfo appInfo) {
        synchronized (listeners) {
            if (appInfo != null) {
                for (AppInfoListener<AppInfo> listener : listeners) {
                    listener.onRemoved(appInfo);
                }
            }
        }
    }

    private void notifyUpdated(AppInfo appInfo) {
        synchronized (listeners) {
            if (appInfo != null) {
                for (AppInfoListener<AppInfo> listener : listeners) {
                    listener.onUpdated(appInfo);
                }
            }
        }
    }

    /**
     * 根据程序的包名获取程序相关信息，并将其添加到内存缓存中
     *
     * @param pkgName 程序的包名
     * @return 该程序的包信息对象
     */
    private AppInfo fetchAppInfo(String pkgName) {
        return queryAppInfo(pkgName);
    }

    /**
     * 将指定包名的程序信息从内存缓存中删除并返回该程序信息
     *
     * @param pkgName 程序包名
     * @return 被删除的程序信息，
     */
    private AppInfo removeAppInfo(String pkgName) {
        return appInfos.remove(pkgName);
    }

    /**
     * 根据程序包名查询程序的相关信息，并更新到缓存中
     *
     * @param pkgName 程序的包名
     * @return 程序的相关信息
     */
    private AppInfo queryAppInfo(String pkgName) {
        // Reusing the cached instance means listeners already holding it see the new values. A
        // package the system no longer knows is dropped from the cache and yields null, which the
        // notify methods skip.
        AppInfo appInfo = appInfos.get(pkgName);
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            fillAppInfo(appInfo, packageInfo);
            appInfos.put(pkgName, appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInfos.remove(pkgName);
            return null;
        }
        return appInfo;
    }

    /**
     * 根据传入的程序包信息填充应用程序对象
     *
     * @param pkg 应用程序包对象
     */
    private void fillAppInfo(AppInfo appInfo, PackageInfo pkg) {
        appInfo.setAppIcon(pkg.applicationInfo.loadIcon(packageManager));
        appInfo.setUid(pkg.applicationInfo.uid);
        String label = pkg.applicationInfo.loadLabel(packageManager).toString().trim();
        if (TextUtils.isEmpty(label)) {
            // Fallback when loadLabel gives only whitespace; this label is not trimmed.
            label = packageManager.getApplicationLabel(pkg.applicationInfo).toString();
        }
        // 去掉标签开头的特殊空白字符
        if (!TextUtils.isEmpty(label)
                && (label.charAt(0) == '\u00C2' || label.charAt(0) == '\u00A0'))
        {
            label = label.substring(1);
        }
        appInfo.setAppName(label == null ? "" : label);

        appInfo.setPackageName(pkg.packageName);
        appInfo.setVersion(pkg.versionName);
        // 获取应用的属性
        int flags = pkg.applicationInfo.flags;
        appInfo.setSystemApp((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        // inRom is true unless FLAG_EXTERNAL_STORAGE is set; for example, flags holding only
        // FLAG_SYSTEM give systemApp true and inRom true.
        appInfo.setInRom((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? false : true);
        // 获取缓存、数据、代码大小
        if (packageSizeMethod != null)
        {
            try
            {
                // The call returns before the sizes are known. The observer fills them later,
                // possibly after the entry is in the map and listeners have been notified. pkgSize
                // is the sum of the three, so cache 10, code 200 and data 50 give 260.
                packageSizeMethod.invoke(packageManager, pkg.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    {
                        // A package with no sizes (removed meanwhile) keeps its sizes at 0.
                        if (pStats == null)
                            return;
                        appInfo.setCacheSize(pStats.cacheSize);
                        appInfo.setDataSize(pStats.dataSize);
                        appInfo.setCodeSize(pStats.codeSize);
                        appInfo.setPkgSize(pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                    }
                });
            }
            catch (Exception e)
            {
                // A failed reflective call is only logged, and the size fields keep whatever
                // values they already had.
                e.printStackTrace();
            }
        }
    }

    private void findSizeMethod()
    {
        try
        {
            // Looked up by name with reflection; if the method is absent, only the stack trace is
            // printed and packageSizeMethod stays null.
            packageSizeMethod = packageManager
                    .getClass()
                    .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 从所有已安装的程序获取包信息，并转换为应用程序信息对象，存入内存缓存中
     */
    private void loadInstalledPackages() {
        // Clearing first means packages uninstalled since the last load disappear. Every installed
        // package, system ones included, then gets a fresh AppInfo, so instances that listeners
        // got earlier are no longer the ones in the map.
        appInfos.clear();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            AppInfo appInfo = new AppInfo();
            fillAppInfo(appInfo, packageInfo);
            appInfos.put(appInfo.getPackageName(), appInfo);
        }
    }
}
