/*
 * Hosts the traffic presenter. It meters on a periodic check and on screen and connectivity
 * events, hands the presenter out as its binder, and shows the data-plan alerts the presenter
 * asks for.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.NetworkUtils;
import com.pritetia.asfdsrtf.module.traffic.settings.TrafficPrefs;

public class NetworkService extends Service implements NetworkContract.View {

    private NetworkPresenter presenter;
    private Handler handler;
    private Runnable checkRunnable;
    /**
     * SystemClock.elapsedRealtime() of the last periodic check.
     */
    private long lastCheckTime;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("NetworkService", "action=" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                presenter.onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                presenter.onScreenOn();
            } else {
                presenter.onNetworkTypeChanged();
            }
        }
    };

    /**
     * The handler must exist before the presenter, whose constructor already asks for the first
     * check.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        checkRunnable = this::checkTraffic;
        presenter = new NetworkPresenter(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(eventReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return presenter;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(eventReceiver);
        handler.removeCallbacks(checkRunnable);
        presenter.persistTraffic();
        super.onDestroy();
    }

    /**
     * The next regular check is scheduled before metering, so a sooner check the presenter asks
     * for while metering replaces it.
     */
    private void checkTraffic() {
        scheduleCheck(600000L);
        lastCheckTime = SystemClock.elapsedRealtime();
        presenter.updateTraffic(false);
    }

    /**
     * Modes 1 and 2 switch mobile data off, modes 1 and 3 tell the user; last tells a used-up plan
     * from one past the warning percentage.
     */
    @Override
    public void showAlert(int mode, boolean last) {
        Logger.log("NetworkService", "showAlert mode=" + mode + " last=" + last);
        if (mode != 3) {
            NetworkUtils.closeMobileNetwork(this);
        }
        TrafficPrefs prefs = TrafficPrefs.getInstance();
        if (mode != 2 && (last ? prefs.isOverDialogShow() : prefs.isOverAlertDialogShow())) {
            // Metering also runs on the callers' threads, so the toast is posted to the main thread.
            final int resId = last ? R.string.traffic_over_limit_alert : R.string.traffic_near_limit_alert;
            handler.post(() -> Toast.makeText(this, resId, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void scheduleCheck(long delayMills) {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delayMills);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Time since the last periodic check (since boot before the first one).
     */
    @Override
    public long getLastUpdateTime() {
        return SystemClock.elapsedRealtime() - lastCheckTime;
    }
}
