/*
 * Exposes the traffic queries and settings of a bound remote service as single-value Observables.
 * A subscription runs the wrapped task, which calls the matching Async method; that method gets
 * the shared mINetwork proxy through ensureNetworkConnected, binding and waiting on a latch if
 * none is held, then makes one blocking remote call and emits its result and onComplete, or
 * onError on RemoteException. Everything runs on the subscribing thread, so the caller's scheduler
 * decides where the bind and remote calls block.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.traffic.contract.TrafficInfoRepository;
import com.pritetia.asfdsrtf.module.traffic.service.NetworkService;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import remote.traffic.network.service.aidl.INetworkService;

/**
 * Public methods pass a task to Observable.create. The package-private Async methods, reached through those
 * tasks, do the blocking bind and the remote calls.
 */
public class TrafficInfoRepositoryImpl implements TrafficInfoRepository {


    /**
     * Proxy to the remote service, shared by every Async method; null until a connection arrives
     * and reset to null on disconnect, so the next call binds again.
     */
    private INetworkService mINetwork = null;
    /**
     * Connection from the latest bind, kept so the next bind can unbind it first.
     */
    private ServiceConnection mConnect = null;

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        static TrafficInfoRepositoryImpl INSTANCE = new TrafficInfoRepositoryImpl();
    }

    public static TrafficInfoRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TrafficInfoRepositoryImpl() {
    }

    @Override
    public Observable<List<TrafficInfoEntity>> queryTrafficInfoByTime(long startTime, long endTime) {
        // Nothing is bound or queried until subscription, and each new subscription runs the whole
        // query again.
        return Observable.create(TrafficInfoByTimeTask.create(this, startTime, endTime));
    }

    void queryTrafficInfoByTimeAsync(long startTime, long endTime, ObservableEmitter emitter) {

        // If no connection is obtained, ensureNetworkConnected ends the emitter with an error and
        // the method returns. The same holds for every Async method below.
        if (ensureNetworkConnected(emitter)) {

            Logger.log("TrafficInfoRepositoryImpl", "start startTime=" + SizeFormatter.format(startTime) + " endTime=" + SizeFormatter.format(endTime));

            try {
                // Blocking remote call made outside the lock in ensureNetworkConnected; a
                // RemoteException turns into onError instead of a value.
                List<TrafficInfoEntity> infos = mINetwork.queryTrafficInfoByTime(startTime, endTime);
                Logger.log("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                // One list is emitted and then the stream completes, as in every Async method
                // here.
                emitter.onNext(infos);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                Logger.log("TrafficInfoRepositoryImpl", " e=" + e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<List<TrafficInfoEntity>> queryTrafficInfoByPkg(String pkgName, int queryType) {
        // Deferred like queryTrafficInfoByTime; pkgName and queryType reach the service unchanged.
        return Observable.create(TrafficInfoByPkgTask.create(this, pkgName, queryType));
    }

    void queryTrafficInfoByPkgAsync(String pkgName, int queryType, ObservableEmitter emitter) {

        if (ensureNetworkConnected(emitter)) {
            Logger.log("TrafficInfoRepositoryImpl", " pkgName=" + pkgName + " queryTrafficType=" + queryType);
            try {
                List<TrafficInfoEntity> infos = mINetwork.queryTrafficInfoByPkg(pkgName, queryType);
                Logger.log("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                emitter.onNext(infos);
                emitter.onComplete();
            } catch (RemoteException e) {
                Logger.log("TrafficInfoRepositoryImpl", " e=" + e);
                emitter.onError(e);

                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<Boolean> savePackageInfo(TrafficPackageInfoEntity packageInfo) {
        return Observable.create(SavePackageInfoTask.create(this, packageInfo));
    }

    void savePackageInfoAsync(TrafficPackageInfoEntity packageInfo, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                // Success is reported only as true; a failed save ends with onError, never with
                // false.
                mINetwork.savePackageInfo(packageInfo);
                emitter.onNext(true);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<TrafficPackageInfoEntity> getPackageInfo(int trafficType) {
        return Observable.create(GetPackageInfoTask.create(this, trafficType));
    }

    void getPackageInfoAsync(int trafficType, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {


            Logger.log("TrafficInfoRepositoryImpl", "trafficType=" + trafficType);

            try {
                // The remote result is emitted as is; RxJava 2 emitters reject null, so a null
                // package turns into an error rather than a value.
                emitter.onNext(mINetwork.getPackageInfo(trafficType));
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                Logger.log("TrafficInfoRepositoryImpl", " e=" + e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<Long[]> getTrafficUsage(int trafficType) {
        return Observable.create(GetTrafficUsageTask.create(this, trafficType));
    }

    void getTrafficUsageAsync(int trafficType, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {


            Logger.log("TrafficInfoRepositoryImpl", "start trafficType=" + trafficType);

            try {
                // result[0]: 已用流量，result[1]: 剩余流量（不小于 0）
                Long[] result = new Long[]{0L, 0L};

                // The package is read first because its status decides whether usage is queried
                // and its total caps the remaining amount.
                TrafficPackageInfoEntity pkgInfo = mINetwork.getPackageInfo(trafficType);

                // With no package, or a status other than 0, usage is not queried and the emitted
                // array stays [0, 0].
                if (pkgInfo != null && pkgInfo.getStatus() == 0) {
                    result[0] = mINetwork.getTrafficUsage(trafficType);
                    // Example: total 1000 and used 300 give remaining 700; used 1200 gives -200,
                    // which the next line raises to 0, so the result is [1200, 0].
                    result[1] = pkgInfo.getTotal() - result[0];
                    result[1] = result[1] >= 0 ? result[1] : 0;
                }

                Logger.log("TrafficInfoRepositoryImpl", "finished result=[" + result[0] + ", " + result[1] + "]");

                emitter.onNext(result);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                Logger.log("TrafficInfoRepositoryImpl", " e=" + e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<Boolean> cleanTraffic(int trafficType) {
        return Observable.create(CleanTrafficTask.create(this, trafficType));
    }

    void cleanTrafficAsync(int trafficType, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                Logger.log("TrafficInfoRepositoryImpl", "clean trafficType=" + trafficType);
                mINetwork.cleanTraffic(trafficType);
                // As with saving, a return without exception is the only success signal; nothing
                // about what was cleared comes back.
                emitter.onNext(true);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<Boolean> setAutoSaveEnabled(boolean enabled) {
        return Observable.create(SetAutoSaveEnabledTask.create(this, enabled));
    }

    void setAutoSaveEnabledAsync(boolean enabled, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                mINetwork.setAutoSaveEnabled(enabled);
                // Echoes the requested flag rather than reading it back from the service, so the
                // value emitted is the one passed in.
                emitter.onNext(enabled);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }


    @Override
    public Observable<Boolean> getServiceStatus() {
        return Observable.create(GetServiceStatusTask.create(this));
    }

    void getServiceStatusAsync(ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                // The boolean comes straight from the service; this repository keeps no copy of
                // it.
                boolean status = mINetwork.getServiceStatus();
                Logger.log("TrafficInfoRepositoryImpl", "status=" + status);
                emitter.onNext(status);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<AutoSaveSettingInfoEntity> getAutoSaveSetting() {
        return Observable.create(GetAutoSaveSettingTask.create(this));
    }

    void getAutoSaveSettingAsync(ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                // Emitted as returned; a null setting ends the stream with an error, since RxJava
                // 2 emitters reject null values.
                emitter.onNext(mINetwork.getAutoSaveSetting());
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public Observable<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity autoSaveSetting) {
        return Observable.create(SaveAutoSaveSettingTask.create(this, autoSaveSetting));
    }

    void saveAutoSaveSettingAsync(AutoSaveSettingInfoEntity autoSaveSetting, ObservableEmitter emitter) {
        if (ensureNetworkConnected(emitter)) {

            try {
                mINetwork.saveAutoSaveSetting(autoSaveSetting);
                emitter.onNext(true);
                emitter.onComplete();
            } catch (RemoteException e) {
                emitter.onError(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * 绑定 NetworkService，并阻塞等待连接或断开回调
     */
    private void bindNetworkService() {
        // One count: whichever callback fires first releases the waiting thread.
        final CountDownLatch latch = new CountDownLatch(1);
        // Explicit intent naming NetworkService, so the bind targets that one component.
        Intent intent = new Intent(CcmtApplication.getContext(), NetworkService.class);
        // Each bind releases the previous connection and installs a new one.
        if (mConnect != null) {
            CcmtApplication.getContext().unbindService(mConnect);
        }
        // A fresh connection per bind, each closing over its own latch, so callbacks from an
        // earlier connection cannot release a later wait.
        mConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Set before countDown, so the thread returning from await sees the new proxy; the
                // latch orders this write before that read.
                mINetwork = INetworkService.NetworkServiceStub.asInterface(service);

                Logger.log("TrafficInfoRepositoryImpl", "");
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the proxy makes the next ensureNetworkConnected call bind again.
                mINetwork = null;
                Logger.log("TrafficInfoRepositoryImpl", "");
                // Releases the waiter in either case; the caller then sees null and fails.
                latch.countDown();
            }
        };

        // Connection callbacks are delivered on the main thread, so callers must not run this on
        // the main thread: the await below would block the very thread that has to release it.
        CcmtApplication.getContext().bindService(intent, mConnect, Context.BIND_AUTO_CREATE);
        try {
            // Blocks until one of the two callbacks counts down; the lock in
            // ensureNetworkConnected is held throughout.
            latch.await();
            Logger.log("TrafficInfoRepositoryImpl", "init server finished");
        } catch (InterruptedException e) {
            // On interrupt the wait ends early with mINetwork possibly still null;
            // ensureNetworkConnected then fails the emitter.
            Logger.log("TrafficInfoRepositoryImpl", "e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a proxy is available after an optional bind; on false the emitter has
     * already received an error and the caller must emit nothing more.
     */
    private synchronized boolean ensureNetworkConnected(ObservableEmitter emitter) {

        // Binds only when no proxy is held; a live proxy is reused across calls. Callers on other
        // threads wait here for that one bind.
        if (null == mINetwork) {
            bindNetworkService();
        }

        Logger.log("TrafficInfoRepositoryImpl", "mINetwork is null: " + (mINetwork == null));
        if (mINetwork == null) {
            // tryOnError delivers the error only if the subscriber has not disposed; otherwise it
            // is dropped without being reported to the global RxJava error handler.
            emitter.tryOnError(new RemoteException("NetworkService not connected"));
            return false;
        }
        return true;
    }
}
