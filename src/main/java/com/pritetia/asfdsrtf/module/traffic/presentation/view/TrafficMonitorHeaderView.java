/*
 * Header of the traffic monitor page, showing remaining and used traffic, an auto-save switch, and
 * a button that either opens package settings or asks for the phone-state permission. Unlike the
 * detail pages, it does not extend BaseTrafficView. It builds its own
 * TrafficMonitorHeaderPresenter and forwards every lifecycle call, and the navigator, straight to
 * it. The presenter pushes data back through setUsageInfo, setAutoSaveSwitcherStatus and
 * setPermissionState. Child views are looked up in onFinishInflate, so those setters depend on
 * inflation having finished.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.SettingLinearItemView;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficMonitorHeaderContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.TrafficMonitorHeaderPresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;

public class TrafficMonitorHeaderView extends LinearLayout implements View.OnClickListener, TrafficMonitorHeaderContract.TrafficHeaderView {

    private TextView usedText;
    private TextView leaveUnitText;
    private TextView leaveText;

    private TextView settingButton;

    private SettingLinearItemView autoSaveSwitch;

    private TrafficMonitorHeaderContract.TrafficHeaderContract presenter = new TrafficMonitorHeaderPresenter(this);

    public TrafficMonitorHeaderView(final Context context) {
        this(context, null);
    }

    public TrafficMonitorHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUsageInfo(CharSequence leaveTxt, CharSequence leaveUnit, CharSequence usedTxt) {
        leaveText.setText(leaveTxt);
        leaveUnitText.setText(leaveUnit);
        usedText.setText(usedTxt);
    }

    @Override
    public void setAutoSaveSwitcherStatus(boolean state) {
        autoSaveSwitch.setCustomViewValue(state);
    }

    /**
     * Builds the settings button's screen rectangle from getLocationOnScreen plus its size. For
     * example, a 200 by 48 button at (40, 300) gives left 40, top 300, right 240, bottom 348.
     * Width and height are zero before layout, so the result only means something once the view is
     * laid out.
     */
    public Rect getTrafficPkgSettingBtnRect() {
        Rect rect = new Rect();
        int location[] = new int[2];
        View view = findViewById(R.id.traffic_set_setting_btn);
        view.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + view.getWidth();
        rect.bottom = location[1] + view.getHeight();
        return rect;
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener navigateListener) {
        presenter.setNavigator(navigateListener);
    }

    @Override
    public void onStart() {
        presenter.onStart();
    }

    @Override
    public void onStop() {
        presenter.onStop();
    }

    @Override
    public boolean interceptBack() {
        // This header has no back handling or detach tracking of its own, so it never consumes
        // back and never reports detached.
        return false;
    }

    @Override
    public void onResume() {
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }

    @Override
    public void onDataChanged() {
        presenter.onDataChanged();
    }

    /**
     * Reloads the header; the presenter picks what to query from the page shown before.
     */
    @Override
    public void onShow() {
        presenter.onCreate();
    }

    @Override
    public boolean isDetached() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.traffic_set_setting_btn) {
            // The tag is the Boolean stored by setPermissionState, and unboxing a missing tag
            // throws, so setPermissionState must run before the first click. When permission is
            // granted, the presenter opens package settings. Otherwise the context is cast to
            // TrafficMonitorActivity to request READ_PHONE_STATE.
            if((Boolean) view.getTag()) {
                presenter.openPkgSettings();
            } else {
                ((TrafficMonitorActivity) getContext()).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        }
    }

    @Override
    public void setPermissionState(boolean granted) {
        if(granted) {
            settingButton.setText(R.string.traffic_package_setting_title);
        } else {
            settingButton.setText(R.string.traffic_request_permission);
        }
        settingButton.setTag(granted);
    }

    private void initViews() {
        initAutoSaveSwitch();
        initLeaveViews();
    }

    private void initAutoSaveSwitch() {
        autoSaveSwitch = (SettingLinearItemView) findViewById(R.id.traffic_auto_save_setting);
        autoSaveSwitch.setDescClickListener(this::onAutoSaveDescClick);
        // Starts checked until the presenter reports the stored state through
        // setAutoSaveSwitcherStatus. The row's own click listener is cleared below, so only the
        // switch control and the description react.
        autoSaveSwitch.setCustomViewValue(true);
        autoSaveSwitch.setOnCustomViewClickListener(this::onAutoSaveChanged);

        autoSaveSwitch.setOnLiearItemClickListener(null);
    }

    void onAutoSaveDescClick(View v) {
        presenter.openAutoSaveSettings();
    }

    void onAutoSaveChanged(LinearItemView item, Object params) {
        // params is cast to Boolean as the switch's new state, and the cast throws if any other
        // type arrives.
        boolean state = (Boolean) params;
        presenter.setAutoSave(state);
    }

    private void initLeaveViews() {
        settingButton = (TextView) findViewById(R.id.traffic_set_setting_btn);
        settingButton.setOnClickListener(this);
        leaveText = (TextView) findViewById(R.id.traffic_set_leave_tx);
        leaveUnitText = (TextView) findViewById(R.id.traffic_set_leave_unit);
        usedText = (TextView) findViewById(R.id.traffic_set_used_tx);
    }

}
