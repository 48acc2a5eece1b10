/*
 * Keeps one process-wide map of AppMgrItem objects. A background load fills it, and later app add,
 * update and remove callbacks and checked events keep it current. Each change is applied on thread
 * 0 and passed on to the registered listeners. The first attach starts the load and registers with
 * AppInfoManager and EventBus, and the last detach clears the map and unregisters. Readers wait in
 * awaitInit until loadApps swaps the new map in and opens the latch, and attach must have run
 * first because the flag and latch are created there.
 */
package com.pritetia.asfdsrtf.module.appmrg.data;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared store of AppMgrItem keyed by package name. Public reads run on thread 0, and the
 * initial load runs on thread 2.
 */
public class AppManagerModel implements AppInfoListener, EventBus.EventListener<String, Boolean> {

    /**
     * Volatile so that thread 0 sees the map reference that loadApps assigns on thread 2.
     */
    private volatile ArrayMap<String, AppMgrItem> apps = new ArrayMap<>();
    private List<AppInfoListener<AppMgrItem>> listeners = new ArrayList<>();
    /**
     * Created anew with the latch on each first attach, so after a full detach the next readers
     * wait for a fresh load.
     */
    private AtomicBoolean initialized;
    private CountDownLatch initLatch;

    private Runnable loadTask;

    private AppManagerModel() {
    }

    /**
     * The instance is built when getInstance first touches this holder class, through class
     * initialization.
     */
    private static class InstanceHolder {
        private static AppManagerModel instance = new AppManagerModel();
    }

    public static AppManagerModel getInstance() {
        return InstanceHolder.instance;
    }

    public List<AppMgrItem> getSystemApps() {
        ThreadUtils.checkThread(0);
        awaitInit();
        List<AppMgrItem> result = new ArrayList<>();
        for(AppMgrItem info : apps.values()){
            if(info != null && info.isSystemApp()){
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Only system apps count here, so a user app whose freezed flag is set is left out.
     */
    public List<AppMgrItem> getFreezedApps() {
        ThreadUtils.checkThread(0);
        awaitInit();
        List<AppMgrItem> result = new ArrayList<>();
        for(AppMgrItem info : apps.values()){
            if(info != null && info.isSystemApp() && info.isFreezed()){
                result.add(info);
            }
        }
        return result;
    }

    public List<AppMgrItem> getUserApps() {
        ThreadUtils.checkThread(0);
        awaitInit();
        List<AppMgrItem> result = new ArrayList<>();
        for(AppMgrItem info : apps.values()){
            if(info != null && !info.isSystemApp()){
                result.add(info);
            }
        }
        return result;
    }

    private Set<Context> contexts = new ArraySet<>();
    public void attach(Context context){
        ThreadUtils.checkThread(0);
        // Only the first context starts the load and registers the callbacks. Later attaches only
        // join the set, and attaching the same context twice counts once.
        if(contexts.isEmpty()){
            initialized = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);

            // Kept in a field so that detach can take it off thread 2's queue if it has not run
            // yet.
            loadTask = ()->loadInitialApps();
            ThreadUtils.post(2, loadTask);
            AppInfoManager.getInstance().addListener(this);
            EventBus.getInstance().register(7, this);
        }
        contexts.add(context);
    }

    void loadInitialApps(){
        List<AppInfo> allAppInfos = AppInfoManager.getInstance().getAllAppInfos();
        List<AppMgrItem> appMgrItems = AppInfoConverter.AppMgrItemConverter.toAppMgrItems(allAppInfos);
        loadApps(appMgrItems);
    }

    public void detach(Context context){
        ThreadUtils.checkThread(0);
        contexts.remove(context);
        // When the last context leaves, listeners are dropped as well, so they must be added again
        // after the next attach.
        if(contexts.isEmpty()){
            apps.clear();
            ThreadUtils.remove(2, loadTask);
            listeners.clear();
            AppInfoManager.getInstance().removeListener(this);
            EventBus.getInstance().unregister(7, this);
        }
    }

    /**
     * Unlike the list getters, this does not wait for the initial load, so it can return null
     * before the load finishes.
     */
    public AppMgrItem getApp(String packageName) {
        ThreadUtils.checkThread(0);
        return apps.get(packageName);
    }

    public List<AppMgrItem> getSelectedUserApps() {
        ThreadUtils.checkThread(0);
        awaitInit();
        List<AppMgrItem> result = new ArrayList<>();
        for(AppMgrItem info : apps.values()){
            if(info != null && info.isSelected() && !info.isSystemApp()){
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public void onAdded(Object object) {
        handleAppAdded((AppInfo) object);
    }

    @Override
    public void onUpdated(Object object) {
        handleAppUpdated((AppInfo) object);
    }

    @Override
    public void onRemoved(Object object) {
        handleAppRemoved((AppInfo) object);
    }

    public void handleAppAdded(AppInfo appInfo){
        // Posting to thread 0 puts map changes and listener calls on the same thread the getters
        // run on.
        ThreadUtils.post(0, ()->addApp(appInfo));
    }

    void addApp(AppInfo appInfo){
        AppMgrItem item = AppInfoConverter.AppMgrItemConverter.toAppMgrItem(appInfo);
        // put replaces any entry for the same package, so addApp and updateApp differ only in the
        // notification they send.
        apps.put(item.getPkgName(), item);
        notifyAdded(item);
    }

    public void handleAppRemoved(AppInfo appInfo){
        ThreadUtils.post(0, ()->removeApp(appInfo));
    }

    void removeApp(AppInfo appInfo){
        // remove returns null when the package is absent, and in that case listeners receive null.
        AppMgrItem item = apps.remove(appInfo.getPackageName());
        notifyRemoved(item);
    }

    public void handleAppUpdated(AppInfo appInfo){
        ThreadUtils.post(0, ()->updateApp(appInfo));
    }

    void updateApp(AppInfo appInfo){
        AppMgrItem item = AppInfoConverter.AppMgrItemConverter.toAppMgrItem(appInfo);
        apps.put(item.getPkgName(), item);
        notifyUpdated(item);
    }

    @Override
    public void onEvent(int id, String packageName, Boolean checked) {
        // The id is not checked here. The only registration shown is for id 7, made in attach.
        ThreadUtils.post(0, ()->applyChecked(packageName, checked));
    }

    void applyChecked(String packageName, Boolean checked){
        AppMgrItem info = apps.get(packageName);
        if(info != null) {
            // A null checked value is stored as false.
            info.setFreezed(checked != null?checked:false);
            Logger.log("AppManagerModel", " info="+info.toString());
        }
    }

    public void addListener(AppInfoListener<AppMgrItem> listener){
        // A null listener is rejected at once, and a listener that is already in the list is not
        // added twice.
        if(listener == null){
            throw new NullPointerException();
        } else if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(AppInfoListener<AppMgrItem> listener){
        listeners.remove(listener);
    }

    // Blocks until the initial load has filled the app map.
    private void awaitInit(){
        Logger.log("AppManagerModel", " isDataInited="+initialized.get());
        // Once the flag is true the latch is skipped. If the wait is interrupted, the error is
        // logged and the caller goes on with whatever map is present.
        if(!initialized.get()){
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("AppManagerModel", " e="+e);
            }
        }
    }

    private void notifyAdded(AppMgrItem item){
        for(AppInfoListener<AppMgrItem> listener: listeners){
            listener.onAdded(item);
        }
    }

    private void notifyRemoved(AppMgrItem item){
        for(AppInfoListener<AppMgrItem> listener: listeners){
            listener.onRemoved(item);
        }
    }

    private void notifyUpdated(AppMgrItem item){
        for(AppInfoListener<AppMgrItem> listener: listeners){
            listener.onUpdated(item);
        }
    }

    private void loadApps(List<AppMgrItem> appMgrItems){
        // Null entries are skipped, and a repeated package replaces the earlier entry. The flag is
        // set before the latch opens. The map is filled here and then swapped in, so thread 0
        // never reads or changes a map that this thread is changing.
        ArrayMap<String, AppMgrItem> loaded = new ArrayMap<>();
        for(AppMgrItem info : appMgrItems){
            if(info != null) {
                loaded.put(info.getPkgName(), info);
            }
        }
        // For example, if the list holds items for packages a, b and a, the loaded map has two
        // entries, and the later a is kept.
        apps = loaded;
        initialized.set(true);
        initLatch.countDown();
    }

    public boolean isInitialized() {
        // Reads the flag without waiting.
        return initialized.get();
    }
}
