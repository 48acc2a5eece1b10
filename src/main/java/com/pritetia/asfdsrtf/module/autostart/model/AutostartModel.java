/*
 * Keeps a process-wide map from package name to AutostartInfo for the autostart screen. The first
 * registered context posts InitTask, which fills the map from AppInfoManager and opens a latch;
 * the getters block on that latch, then split entries by the hidden flag. App add, remove and
 * update events arrive through AppInfoListener and are posted as AddTask, RemoveTask and
 * UpdateTask to ThreadUtils target 0. There they change the map and notify this class's own
 * listeners. Unregistering the last context takes a pending load off its queue and clears the map
 * and listeners.
 */
package com.pritetia.asfdsrtf.module.autostart.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutostartModel implements AppInfoListener {
    /**
     * Keyed by package name, so a second entry for the same package replaces the first instead of
     * duplicating it.
     */
    private ArrayMap<String, AutostartInfo> infoMap = new ArrayMap<>();
    private List<AppInfoListener<AutostartInfo>> listeners = new ArrayList<>();
    /**
     * Recreated on each first registration and counted down once by applyInfos, after which
     * awaitInit returns at once.
     */
    private CountDownLatch initLatch;
    /**
     * Also created in register, so the getters and isDataInited need register to have run at least
     * once.
     */
    private AtomicBoolean dataInited;
    /**
     * Acts as a start and stop switch through its emptiness; because it is a set, registering the
     * same context twice counts once, and one unregister then stops the model.
     */
    private Set<Context> contexts = new ArraySet<>();
    /**
     * Kept so unregister can remove the same Runnable from target 2, where register posted it.
     */
    private Runnable initTask;

    /**
     * The listener interface is used raw here, so each event's Object is cast to AppInfo; any
     * other type throws ClassCastException.
     */
    @Override
    public void onUpdated(Object appInfo) {
        updateInfo((AppInfo) appInfo);
    }

    @Override
    public void onRemoved(Object appInfo) {
        removeInfo((AppInfo) appInfo);
    }

    @Override
    public void onAdded(Object appInfo) {
        addInfo((AppInfo) appInfo);
    }
    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder{
        private static AutostartModel instance =new AutostartModel();

    }
    private AutostartModel() {
    }
    public static AutostartModel getInstance() {
        return InstanceHolder.instance;

    }

    public  List<AutostartInfo> getSystemAppInfos(){
        Logger.log("AutostartModel","");
        ThreadUtils.checkThread(0);
        // Waits for the initial load, so a call made straight after register sees the filled map
        // rather than an empty one.
        this.awaitInit();
        List<AutostartInfo> infos=new ArrayList<>();
        // Takes entries with hidden set, and getUserAppInfos takes the rest, so the two lists
        // split the non-null entries between them.
        for (AutostartInfo info:infoMap.values()){
            if (info!=null && info.isHidden()){
                infos.add(info);
            }
        }
        return infos;
    }

    public  List<AutostartInfo> getUserAppInfos(){
        Logger.log("AutostartModel","");
        ThreadUtils.checkThread(0);
        this.awaitInit();
        // A new list is built on each call, but its AutostartInfo objects are the ones held in the
        // map, so changes such as setEnabled show in the model.
        List<AutostartInfo> infos=new ArrayList<>();
        for (AutostartInfo info:infoMap.values()){
            if (info!=null && !info.isHidden()){
                infos.add(info);
            }
        }
        return infos;
    }

    public  void register(Context context){
        Logger.log("AutostartModel","");
        ThreadUtils.checkThread(0);
        // The first registered context starts loading and listening for app changes
        if (contexts.isEmpty()){
            // A fresh flag and latch on each start mean a restarted model waits for its own load
            // instead of treating the previous one as done.
            this.dataInited=new AtomicBoolean(false);
            this.initLatch=new CountDownLatch(1);
            this.initTask= InitTask.create(this);
            // Posted rather than run, so register returns before the load finishes.
            ThreadUtils.post(2,initTask);
            AppInfoManager.getInstance().addListener(this);
        }
        contexts.add(context);

    }

    /**
     * Converts every AppInfo the manager holds and replaces the whole map; InitTask calls it on
     * target 2.
     */
    void  reloadInfos(){
        applyInfos(AppInfoConverter.AutoStartItemConverter.toAutoStartItems(AppInfoManager.getInstance().getAllAppInfos()));
    }

    public void unregister(Context context){
        Logger.log("AutostartModel","");
        ThreadUtils.checkThread(0);
        contexts.remove(context);
        if(contexts.isEmpty()){
            // Removes the pending initTask from target 2, the same target register posted it to.
            ThreadUtils.remove(2, this.initTask);
            this.infoMap.clear();
            // Listeners are cleared as well, so screens must add theirs again after the next
            // register.
            this.listeners.clear();
            AppInfoManager.getInstance().removeListener(this);
        }
    }

    /**
     * Public entry points only post; the actual change happens later in doAddInfo on target 0, the
     * same id the getters pass to checkThread.
     */
    public void addInfo(AppInfo appInfo){
        ThreadUtils.post(0, AddTask.create(this,appInfo));
    }
    void doAddInfo(AppInfo appInfo){
        AutostartInfo newInfo= AppInfoConverter.AutoStartItemConverter.toAutoStartItem(appInfo);
        // put replaces any entry for the same package, so a repeated add for one package acts like
        // an update but is still reported as added.
        this.infoMap.put(newInfo.getPkgName(),newInfo);
        this.notifyAdded(newInfo);
    }

    public void removeInfo(AppInfo appInfo){
        ThreadUtils.post(0, RemoveTask.create(this,appInfo));
    }
    void doRemoveInfo(AppInfo appInfo){
        // remove returns the stored entry, or null when the package was not in the map; that value
        // is what listeners receive.
        AutostartInfo info=this.infoMap.remove(appInfo.getPackageName());
        this.notifyRemoved(info);
    }


    public void updateInfo(AppInfo appInfo){
        ThreadUtils.post(0, UpdateTask.create(this,appInfo));
    }
    /**
     * Same as doAddInfo apart from the notification, so an update for a package not yet in the map
     * inserts it.
     */
    void doUpdateInfo(AppInfo appInfo){
        AutostartInfo newInfo= AppInfoConverter.AutoStartItemConverter.toAutoStartItem(appInfo);
        this.infoMap.put(newInfo.getPkgName(),newInfo);
        this.notifyUpdated(newInfo);
    }


    public void addListener(AppInfoListener<AutostartInfo> listener){
        // Rejecting null here keeps the notify loops from calling a null listener; contains uses
        // equals, so a listener already present is not added twice.
        if(listener==null){
            throw new NullPointerException();
        }
        if(!listeners.contains(listener)){
            this.listeners.add(listener);
        }
    }

    public void removeListener(AppInfoListener<AutostartInfo> listener){
        this.listeners.remove(listener);
    }

    private void notifyAdded(AutostartInfo info){
        // Listeners run in the order they were added, on whichever thread runs the posted task.
        for (AppInfoListener<AutostartInfo> listener:listeners){
            listener.onAdded(info);
        }
    }
    private void notifyRemoved(AutostartInfo info){
        for (AppInfoListener<AutostartInfo> listener:listeners){
            listener.onRemoved(info);
        }
    }

    private void notifyUpdated(AutostartInfo info){
        for (AppInfoListener<AutostartInfo> listener:listeners){
            listener.onUpdated(info);
        }
    }

    // Blocks until the initial app list has been loaded
    private void  awaitInit(){
        Logger.log("AutostartModel"," isDataInited="+ dataInited.get());
        // Once loading is done the latch is skipped; otherwise the calling thread waits until
        // applyInfos counts down.
        if(!this.dataInited.get()){
            try {
                this.initLatch.await();
            } catch (InterruptedException e) {
                // After an interrupt the wait ends here, and the getter returns whatever the map
                // holds at that moment, possibly nothing.
                e.printStackTrace();
                Logger.log("AutostartModel"," e="+e);
            }
        }
    }

    private void applyInfos(List<AutostartInfo> infos){
        Logger.log("AutostartModel","infos size="+infos.size());
        // Clearing first drops packages that are gone since the last load; null items are skipped,
        // so three items with one null leave two entries.
        this.infoMap.clear();
        for (AutostartInfo appInfo:infos){
            if(appInfo!=null){
                this.infoMap.put(appInfo.getPkgName(),appInfo);
            }
        }
        // The flag is set before countDown, so a thread released by the latch, or one polling
        // isDataInited, already sees the loaded state.
        this.dataInited.set(true);
        this.initLatch.countDown();
    }
    /**
     * Non-blocking check that the presenter polls before it calls the blocking getters.
     */
    public boolean isDataInited(){
        return this.dataInited.get();
    }

}
