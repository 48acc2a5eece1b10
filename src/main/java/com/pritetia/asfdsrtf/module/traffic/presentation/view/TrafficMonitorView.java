/*
 * Builds the traffic monitor screen: a header, a per-app list with a mobile and a Wi-Fi checkbox
 * on each row, a summary header with a period spinner and all-apps switches, and a button that
 * opens usage-access settings. User actions go to a TrafficMonitorPresenter that is built with
 * this view. The contract methods such as showAppList, setTrafficSummary, setSwitcherEnabled and
 * requestUsageAccess are how data reaches the screen. Host lifecycle calls are passed on to both
 * headerView and the presenter. initContent must bind the views before any listener or lifecycle
 * method runs, because those methods use the bound views without null checks.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.common.receiver.UsageStatsReceiver;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.AppItemRepository;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.TrafficMonitorPresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.AppTrafficSummaryView;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.guide.GuideManager;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Screen view that ties the traffic presenter to its child views, and forwards clicks, period
 * changes and lifecycle events to that presenter.
 */
public class TrafficMonitorView extends BaseTrafficView implements TrafficContract.TrafficMonitorView {

    private TrafficMonitorHeaderView headerView;
    private RecyclerView appListView;
    private AppListAdapter appAdapter;
    private TrafficSummaryListViewHeader summaryHeader;
    private LinearItemView usageAccessButton;
    /**
     * Starts true so that only the first onShow asks for the phone-state permission.
     */
    private boolean permissionRequested = true;
    /**
     * Current usage-stats watcher registered with AppOpsManager, or null until requestUsageAccess
     * runs. onDestroy uses it to unregister.
     */
    private AppOpsManager.OnOpChangedListener usageWatcher;
    /**
     * Created during field initialisation, before the constructor body runs, so the presenter
     * exists before any view is bound.
     */
    private TrafficContract.TrafficMonitorContract presenter = new TrafficMonitorPresenter(this);

    public TrafficMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.log("TrafficMonitorView", "");
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_monitor;
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener nav) {
        super.setNavigateFragmentListener(nav);
        presenter.setNavigator(nav);
        headerView.setNavigateFragmentListener(nav);

    }

    @Override
    public void postPackageSettingGuide() {
        // Posting defers the guide to a later pass of the view's message queue, after the header
        // has had a chance to lay out its button.
        post(this::showPackageSettingGuide);
    }

    void showPackageSettingGuide() {
        Rect rect = headerView.getTrafficPkgSettingBtnRect();
        // If the button rect is still empty, nothing is shown and the show-navigation flag stays
        // set, so a later call can try again. The flag is cleared before showing, so the guide
        // appears at most once while it is true.
        if (AppSettings.getInstance().isShowNavigationView() && !rect.isEmpty()) {
            AppSettings.getInstance().setShowNavigationView(false);
            GuideManager.getInstance().show(GuideManager.GuideType.NAV_TRAFFIC_PACKAGE_SETTING,
                    (ViewGroup) getParent(), rect,
                    new GuideManager.GuideDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Dismissing the guide goes on to open package settings, so closing it
                            // leads the user to the setting it points at.
                            presenter.openPkgSettings();
                        }
                    });
        }
    }

    private void bindViews() {
        headerView = (TrafficMonitorHeaderView) findViewById(R.id.traffic_monitor_header_layout);
        appListView = (RecyclerView) findViewById(R.id.allapps_traffic_listview);
        usageAccessButton = (LinearItemView) findViewById(R.id.navto_usage_data_access_setting);
        // Styles the usage-access entry as a semi-transparent button with a white rounded
        // background, white text and the common "setting" label.
        usageAccessButton.setAlpha(0.9f);
        usageAccessButton.setCustomViewType(getResources().getInteger(R.integer.Button));
        usageAccessButton.setCustomViewBackgroundResource(R.drawable.white_round_rect_bg);
        usageAccessButton.setCustomViewValueColor(ContextCompat.getColor(getContext(), R.color.text_white));
        usageAccessButton.setCustomViewValue(getContext().getString(R.string.common_setting));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        appListView.setLayoutManager(manager);
        appAdapter = new AppListAdapter();
        appListView.setAdapter(appAdapter);
        summaryHeader = (TrafficSummaryListViewHeader) findViewById(R.id.traffic_apps_list_header);
        // Spinner selections go to updateTitle, which renames the header and reports the new
        // period to the presenter.
        summaryHeader.setSpinnerOnItemClickListener(this::updateTitle);
        summaryHeader.setOnAllTrafficSwitcherListener(new TrafficSummaryListViewHeader.AllTrafficSwitcherListener() {
            @Override
            public void onMobileSwitcherClick() {
                presenter.toggleAllMobile();
            }

            @Override
            public void onWifiSwitcherClick() {
                presenter.toggleAllWifi();
            }
        });
    }

    void updateTitle(View view, final int position) {
        // Position 1 selects the month title, and any other position selects the day title. For
        // example, position 0 gives the day title.
        int title = position == 1 ? R.string.traffic_summary_header_month_title : R.string.traffic_summary_header_day_title;
        if (summaryHeader != null) {
            summaryHeader.setTitle(getResources().getString(title));
        }
        // The presenter is told about the change even when summaryHeader is null, so only the
        // title update is skipped.
        presenter.onPeriodChanged(position);

    }

    @Override
    protected void initContent() {
        bindViews();
    }

    @Override
    protected boolean handleBack() {
        // Returns true only when the package-setting guide was showing and has been dismissed.
        // Otherwise the back press is left to the caller.
        boolean result = false;
        if (GuideManager.getInstance().isShowing(GuideManager.GuideType.NAV_TRAFFIC_PACKAGE_SETTING)) {
            GuideManager.getInstance().dismiss(GuideManager.GuideType.NAV_TRAFFIC_PACKAGE_SETTING);
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // Touches are swallowed while the package setting guide is showing.
        if (GuideManager.getInstance().isShowing(GuideManager.GuideType.NAV_TRAFFIC_PACKAGE_SETTING)) {
            return false;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onStart() {
        headerView.onStart();
    }

    @Override
    public void onStop() {
        headerView.onStop();
        presenter.onStop();
    }

    @Override
    public void onShow() {
        // permissionRequested starts true, so the first onShow asks for READ_PHONE_STATE and
        // clears the flag. Every later onShow skips the request and goes straight to refreshHeader.
        presenter.onCreate();
        if (permissionRequested) {
            permissionRequested = false;
            ((TrafficMonitorActivity) getContext()).requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE});
        } else {
            // On the first show the header is not refreshed here, so refreshHeader has to be
            // triggered by another path after the permission request.
            refreshHeader();
        }
    }

    @Override
    public void refreshHeader() {
        headerView.onShow();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestUsageAccess() {
        // The button is made visible before the watcher is registered, so hideUsageAccessButton
        // will see it as visible and send its broadcast when access is granted.
        usageAccessButton.setVisibility(VISIBLE);
        AppOpsManager manager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        // One watcher at a time: a repeated request replaces the previous one.
        if (usageWatcher != null) {
            manager.stopWatchingMode(usageWatcher);
        }
        manager.startWatchingMode("android:get_usage_stats", getContext().getPackageName(), usageWatcher = new AppOpsManager.OnOpChangedListener() {
            // Starts false, so the first callback that finds the permission granted counts as a
            // change and hides the button.
            boolean lastEnabled = false;

            @Override
            public void onOpChanged(String op, String packageName) {
                boolean enable = PermissionUtils.hasPermissions(getContext(), "android.permission.PACKAGE_USAGE_STATS");
                if (enable) {
                    // Hides only on a change from not granted to granted. Repeated callbacks while
                    // access stays granted do nothing, and a revoke only resets lastEnabled.
                    if (enable != lastEnabled) {
                        Logger.log("TrafficMonitorView"," enabled="+enable);
                        // Hiding is handed to ThreadUtils.post instead of running inside the
                        // AppOps callback.
                        ThreadUtils.post(0, this::hideButton);
                    }
                }
                lastEnabled = enable;
            }

            void hideButton(){
                hideUsageAccessButton();
            }
        });
        usageAccessButton.setOnCustomViewClickListener(this::onUsageButtonClick);

    }

    void onUsageButtonClick(LinearItemView view, Object obj) {
        openUsageAccessSettings();
    }

    @Override
    public void hideUsageAccessButton() {
        // The broadcast goes out only when the button was visible. Repeated calls after it is gone
        // just set GONE again without broadcasting.
        if(usageAccessButton.getVisibility()==VISIBLE){
            Intent intent  = new Intent(UsageStatsReceiver.ACTION);
            getContext().sendBroadcast(intent);
        }
        usageAccessButton.setVisibility(GONE);
    }

    @Override
    public void onResume() {
        headerView.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        headerView.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        headerView.onDestroy();
        presenter.onDestroy();
        // Watching is stopped only if a watcher was registered. The field is not cleared
        // afterwards.
        if (usageWatcher != null) {
            ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        }
    }

    @Override
    public TrafficPresenterContract.TrafficPresenter getTrafficPresenter() {
        return presenter;
    }

    @Override
    public void setSwitcherEnabled(boolean mobile, boolean wifi) {
        summaryHeader.setMobileSwitcherEnable(mobile);
        summaryHeader.setWifiSwitcherEnable(wifi);
    }

    @Override
    public void setTrafficSummary(long mobile, long wifi) {
        // Forwards both totals to the summary header, with wifi as the first argument and mobile
        // as the second.
        summaryHeader.setTrafficSummary(wifi, mobile);
    }

    @Override
    public void showAppList(Collection<TrafficAppItem> items) {
        appAdapter.setItems(items);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openUsageAccessSettings() {
        Logger.log("TrafficMonitorView", " ");
        // Opens the system screen where the user can grant usage access to this app.
        getContext().startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Adapter for the per-app list. Each row is an AppTrafficSummaryView, and its two checkbox
     * frames report clicks to the presenter.
     */
    class AppListAdapter extends RecyclerView.Adapter {

        private List<TrafficAppItem> items = Collections.emptyList();
        /**
         * Combined mobile plus Wi-Fi traffic of the first item, used to scale each row's weight
         * bar.
         */
        private float maxTraffic;

        private AppListAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        private LinearItemView.OnItemClickListener itemClickListener = this::onItemClicked;
        private View.OnClickListener checkClickListener = this::onCheckClicked;

        void onItemClicked(LinearItemView view) {
            // The tag is the repository item that bindHolder sets on the row, so the package name
            // comes from that item.
            TrafficAppItem item = (TrafficAppItem) view.getTag();
            if (item != null) {
                presenter.openAppDetail(item.getPackageName());
            }
        }

        void onCheckClicked(View view) {
            // The clicked view is the checkbox's FrameLayout, not the CheckBox itself. It must
            // carry a TrafficAppItem tag and hold the CheckBox as its first child.
            if (view != null && view instanceof FrameLayout && view.getTag() != null) {
                TrafficAppItem item = (TrafficAppItem) view.getTag();
                View v =((FrameLayout) view).getChildAt(0);
                if (v!= null && v instanceof CheckBox) {
                    // 3 for the mobile switch, 2 for the Wi-Fi switch
                    int typeOffset = view.getId() == R.id.app_mobile_traffic_ctl_layout ? 1 : 0;
                    presenter.onItemChecked(item,typeOffset+2,(CheckBox) v);
                }
            }
        }

        private void setItems(Collection<TrafficAppItem> infos) {
            if (infos != null) {
                // The collection is cast directly to a List and kept as is, so the adapter holds
                // the caller's list.
                items = (List<TrafficAppItem>) infos;
            } else {
                items = Collections.emptyList();
            }
            if(items.size()>0){
                TrafficAppItem item = items.get(0);
                // Only the first item sets the scale. With an empty list, maxTraffic keeps its
                // previous value, but no rows are bound in that case.
                maxTraffic =item.getMobileTraffic()+item.getWifiTraffic();
            }
            notifyDataSetChanged();
        }

        public AppItemHolder createHolder(ViewGroup viewGroup, int viewType) {
            return inflateItemHolder();
        }

        public void bindHolder(AppItemHolder holder, int position) {
            TrafficAppItem item = items.get(position);
            AppTrafficSummaryView itemView = holder.summaryView;
            itemView.setMobileTrafficSummary(item.getMobileTraffic());
            itemView.setWifiTrafficSummary(item.getWifiTraffic());
            // Weight is the row's total divided by the first item's total. For example, 50 over
            // 200 gives 0.25. A zero maximum gives 0 instead of dividing by zero.
            float w = maxTraffic!=0?(item.getMobileTraffic() + item.getWifiTraffic()) / maxTraffic:0;
            itemView.setWeight(w);
            // Traffic numbers come from the list item, but the icon, name, checkbox states and
            // tags come from the repository item with the same package name.
            TrafficAppItem appItem = AppItemRepository.getInstance().getItem(item.getPackageName());
            itemView.setDrawable(appItem.getIcon());
            itemView.setTitle(appItem.getAppName());
            // Replaces the holder tag set in inflateItemHolder with the repository item, which
            // onItemClicked reads.
            itemView.setTag(appItem);
            holder.mobileCheckBox.setChecked(appItem.isMobileEnabled());
            holder.wifiCheckBox.setChecked(appItem.isWifiEnabled());
            holder.mobileLayout.setTag(appItem);
            holder.wifiLayout.setTag(appItem);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private AppItemHolder inflateItemHolder() {
            // Inflated with no parent, so the checkbox layout gets its size and gravity only from
            // the params passed to setCustomView below.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wifi_mobile_checkbox_layout,null);
            CheckBox mobileCheckBox = (CheckBox) view.findViewById(R.id.app_mobile_traffic_ctl);
            FrameLayout mobileLayout =    (FrameLayout) view.findViewById(R.id.app_mobile_traffic_ctl_layout);
            // Both frames share one click listener. onCheckClicked tells them apart by view id.
            mobileLayout.setOnClickListener(checkClickListener);
            CheckBox wifiCheckBox = (CheckBox) view.findViewById(R.id.app_wifi_traffic_ctl);
            FrameLayout wifiLayout = (FrameLayout) view.findViewById(R.id.app_wifi_traffic_ctl_layout);
            wifiLayout.setOnClickListener(checkClickListener);
            AppTrafficSummaryView appTrafficSummaryView = new AppTrafficSummaryView(getContext());
            appTrafficSummaryView.setPaddingRight(0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Places the checkbox block at the end of the row, centred vertically.
            params.gravity= Gravity.END | Gravity.CENTER_VERTICAL;
            appTrafficSummaryView.setCustomView(view, params);
            appTrafficSummaryView.setCustomViewEnabled(true);
            appTrafficSummaryView.setOnLiearItemClickListener(itemClickListener);
            AppItemHolder holder = new AppItemHolder(appTrafficSummaryView, mobileLayout,mobileCheckBox, wifiLayout,wifiCheckBox);
            appTrafficSummaryView.setTag(holder);
            return holder;
        }

    }

    /**
     * Caches a row's summary view and its two frame-and-checkbox pairs, so bindHolder can update
     * them without looking the views up again.
     */
    private class AppItemHolder extends RecyclerView.ViewHolder {
        AppTrafficSummaryView summaryView;
        CheckBox mobileCheckBox;
        CheckBox wifiCheckBox;
        FrameLayout mobileLayout;
        FrameLayout wifiLayout;

        public AppItemHolder(AppTrafficSummaryView view, FrameLayout mobile,CheckBox mobileBox, FrameLayout wifi ,CheckBox wifiBox) {
            super(view);
            this.summaryView = view;
            this.mobileCheckBox = mobileBox;
            this.wifiCheckBox = wifiBox;
            this.wifiLayout = wifi;
            this.mobileLayout = mobile;
        }
    }

}
