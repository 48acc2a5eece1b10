/*
 * Backs the traffic monitor app list. It loads per-app traffic for the saved summary period and
 * stores the items in AppItemRepository. It then shows the totals and the state of the two bulk
 * mobile/Wi-Fi switches. Single and bulk toggles both go through AppNetworkControllerUseCase and
 * change item flags only on a non-negative result code. updateSwitchState then recomputes the
 * any-enabled flags that drive the bulk switches. onResume reloads the list through
 * onPeriodChanged. Event 9 with READ_PHONE_STATE granted checks for a SIM change and records the
 * IMSI, which onPause saves.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.os.Build;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.model.result.ControlResult;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.AppNetworkControllerUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.apps.TrafficListUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan.SimUpdateUseCase;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.AppItemRepository;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TrafficMonitorPresenter extends BasePresenter implements EventBus.EventListener<String, Boolean>,
		TrafficContract.TrafficMonitorContract {
	private TrafficContract.TrafficMonitorView monitorView;
	/**
	 * True when at least one item has that network enabled. setAllItems inverts these, so a bulk
	 * toggle disables every app if any is enabled and enables all only when none is.
	 */
	private boolean anyWifiEnabled;
	private boolean anyMobileEnabled;

	private List<TrafficAppItem> trafficItems;
	private NavigateFragmentListener activityNavigator;
	/**
	 * Set only by the permission event; onPause persists it to AppSettings.
	 */
	private String simImsi;
	private SimUpdateUseCase simUpdateUseCase;
	private AppSettings trafficSettings;
	private TrafficListUseCase listUseCase;
	private boolean firstShow = true;
	private AppNetworkControllerUseCase networkUseCase;

	public TrafficMonitorPresenter(TrafficContract.TrafficMonitorView view) {
		super(view);
		monitorView = view;
		trafficSettings = AppSettings.getInstance();
		simUpdateUseCase = new SimUpdateUseCase();
		listUseCase = new TrafficListUseCase();
		networkUseCase = new AppNetworkControllerUseCase();
		EventBus.getInstance().register(9, this);
	}

	private void loadTrafficList() {
		UseCaseCallback<List<TrafficAppItem>> callback = new UseCaseCallback<List<TrafficAppItem>>() {
			@Override
			public void onResult(Object result) {
				handleResult((List<TrafficAppItem>) result);
			}

			public void handleResult(List<TrafficAppItem> result) {
				Logger.log("TrafficMonitorView", " finalList size=" + result.size());
				// Results that arrive after the view is detached are ignored.
				if (!monitorView.isDetached()) {
					showItems(result);
				}
			}

		};
		// The period stored by onPeriodChanged is passed straight to TrafficListUseCase as its
		// request value.
		listUseCase.execute(callback, trafficSettings.getAllAppsConsumeSummaryType());
	}

	@Override
	public void onPeriodChanged(int position) {
		// The same setting is read by TrafficChartPresenter.onCreate as its spinner position, so
		// the detail screen opens on this period.
		trafficSettings.setAllAppsConsumeSummaryType(position);
		loadTrafficList();
		// The usage-access prompt appears only when the config asks for the check,
		// PACKAGE_USAGE_STATS is missing and the SDK is Lollipop or newer. Otherwise the button is
		// hidden.
		if (CommonConfigManager.getInstance().isCheckUsageDataAccessPermission() && !PermissionUtils.hasPermissions(context, "android.permission.PACKAGE_USAGE_STATS") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			monitorView.requestUsageAccess();
		} else {
			monitorView.hideUsageAccessButton();
		}
	}

	@Override
	public void toggleAllMobile() {
		setAllItems(3);
	}

	@Override
	public void toggleAllWifi() {
		setAllItems(2);
	}

	@Override
	public void openAppDetail(String pkgName) {
		// TrafficChartPresenter.onCreate reads this package name to fetch the item from
		// AppItemRepository.
		AppSettings.getInstance().setDetailAppPkgName(pkgName);
		activityNavigator.navigateToFragment(FragmentType.TRAFFIC_DETAIL_FRAGMENT);
	}

	@Override
	public void onItemChecked(final TrafficAppItem item, final int networkType, final CheckBox cView) {
		boolean enable;
		// Type 2 toggles Wi-Fi and any other value toggles mobile. The callback below picks mobile
		// by type 3, so the two agree for types 2 and 3.
		if (networkType == 2) {
			enable = !item.isWifiEnabled();
		} else {
			enable = !item.isMobileEnabled();
		}
		List<Integer> uidlist = new ArrayList<>(1);
		uidlist.add(item.getUid());
		Logger.log("TrafficMonitorView", item.toString());
		final boolean enableFinal = enable;
		AppNetworkControllerUseCase.RequestValues requestValue = new AppNetworkControllerUseCase.RequestValues(context, uidlist, enable, networkType);
		UseCaseCallback<ControlResult> callback= new UseCaseCallback<ControlResult>() {
			@Override
			public void onResult(Object result) {
				handleResult((ControlResult) result);
			}

			public void handleResult(ControlResult result) {
				Logger.log("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
				if (result != null && result.code >= 0) {
					if (networkType == 3) {
						item.setMobileEnabled(enableFinal);
					} else {
						item.setWifiEnabled(enableFinal);
					}
					// The checkbox is set only on success; on failure this code leaves it as it
					// was.
					cView.setChecked(enableFinal);
					updateSwitchState();
				}
			}
		};
		networkUseCase.execute(callback, requestValue);
	}

	@Override
	public void openPkgSettings() {
		if (!PermissionHelper.hasSimCard()) {
			ToastUtils.show(context, R.string.traffic_package_setting_unused_hint);
		} else {
			activityNavigator.navigateToFragment(FragmentType.PKG_SETTING_FRAGMENT);
		}
	}

	@Override
	public void setNavigator(NavigateFragmentListener navigator) {
		activityNavigator = navigator;
	}

	@Override
	public void onCreate() {
		FragmentType conmeFrom = FragmentType.fromName(AppSettings.getInstance().getBeforeFragmentTag());
		Logger.log("TrafficMonitorView", "conmeFrom=" + conmeFrom + "  mIsFirstShow=" + firstShow);
		// Only a return from the detail screen redraws the held list with recomputed switch
		// states. The list reload itself happens in onResume.
		if ((conmeFrom == FragmentType.TRAFFIC_DETAIL_FRAGMENT)) {
			refreshSummary();
		}
	}

	@Override
	public void onResume() {
		Logger.log("TrafficMonitorView", "");
		onPeriodChanged(trafficSettings.getAllAppsConsumeSummaryType());
	}

	@Override
	public void onPause() {
		// Null until a granted READ_PHONE_STATE event has arrived; only then is the IMSI saved.
		if (simImsi != null) {
			Logger.log("TrafficMonitorView", " mCurrentSimIMSI=" + simImsi);
			AppSettings.getInstance().setSimImsi(simImsi);
		}
	}

	@Override
	public void onDestroy() {
		simUpdateUseCase.cancel();
		listUseCase.cancel();
		networkUseCase.cancel();
		EventBus.getInstance().unregister(9, this);
	}

	@Override
	public void onEvent(int event, String key, Boolean value) {
		if (event == 9
				&& "android.permission.READ_PHONE_STATE".equals(key) && value) {
			// The SIM check runs before simImsi is updated, so it compares the live IMSI against
			// the previously saved one.
			checkSimChange();
            simImsi = PermissionHelper.getImsi();
			monitorView.refreshHeader();
			monitorView.postPackageSettingGuide();
		}
	}

	private void refreshSummary() {
		updateSwitchState();
		monitorView.showAppList(trafficItems);
	}

	private void showItems(List<TrafficAppItem> items) {
		Logger.log("TrafficMonitorView", "");
		// A null or empty result keeps the earlier items, and the view is still given the old
		// list, which may be null.
		if (items != null && items.size() > 0) {
			AppItemRepository.getInstance().setItems(items);
			trafficItems = AppItemRepository.getInstance().getItems();
			updateTotals();
			updateSwitchState();
		}
		monitorView.showAppList(trafficItems);
	}

	private void updateTotals() {
		long totalWifi = 0;
		long totalMobile = 0;
		if (trafficItems != null) {
			for (TrafficAppItem item : trafficItems) {
				// The loop stops at the first item with no traffic on either network. For traffic
				// 5, 3, 0, 7 the total is 8.
				if (item.getMobileTraffic() > 0 || item.getWifiTraffic() > 0) {
					totalMobile += item.getMobileTraffic();
					totalWifi += item.getWifiTraffic();
				} else {
					break;
				}
			}
		}
		monitorView.setTrafficSummary(totalMobile, totalWifi);
	}

	private void checkSimChange() {
		String simIMSI = PermissionHelper.getImsi();
		String savedIMSI = AppSettings.getInstance().getSimImsi();
		// savedIMSI must be non-null. An update runs when the IMSI differs, except when the saved
		// value is "unknown" and the live one is empty. For example, "unknown" versus "" does
		// nothing, and "unknown" versus a real IMSI updates.
		if (!savedIMSI.equals(simIMSI) && (!savedIMSI.equals("unknown") || !TextUtils.isEmpty(simIMSI))) {
			Logger.log("TrafficMonitorView", " preSim=" + savedIMSI + " nowSim=" + simIMSI);
			// Same mapping as the header: defend type 3 gives 2, and anything else gives 1.
			int type = trafficSettings.getTrafficDefendType() == 3 ? 2 : 1;
			simUpdateUseCase.execute(UseCaseCallback.empty(), type);
		}
	}

	private void updateSwitchState() {
		anyWifiEnabled = false;
		anyMobileEnabled = false;
		// trafficItems must be non-null here, which requires that a non-empty list has already
		// been loaded.
		for (TrafficAppItem item : trafficItems) {
			anyWifiEnabled |= item.isWifiEnabled();
			anyMobileEnabled |= item.isMobileEnabled();
		}
		monitorView.setSwitcherEnabled(anyMobileEnabled, anyWifiEnabled);
	}

	private void setAllItems(final int networkType) {
		// The bulk request covers every held uid in one call.
		List<Integer> uidlist = new ArrayList<>(trafficItems.size());
		for (TrafficAppItem item : trafficItems) {
			uidlist.add(item.getUid());
		}
		boolean enable = false;
		if (networkType == 3) {
			enable = !anyMobileEnabled;
		} else {
			enable = !anyWifiEnabled;
		}
		final boolean enableFinal = enable;
		AppNetworkControllerUseCase.RequestValues params = new AppNetworkControllerUseCase.RequestValues(context, uidlist, enable, networkType);
		UseCaseCallback<ControlResult> callback = new UseCaseCallback<ControlResult>() {
			@Override
			public void onResult(Object result) {
				handleResult((ControlResult) result);
			}

			public void handleResult(ControlResult result) {
				Logger.log("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
				// On failure no flag changes, but refreshSummary still runs and redraws the list
				// with the unchanged state.
				if (result != null && result.code >= 0) {
					for (TrafficAppItem item : trafficItems) {
						if (networkType == 3) {
							item.setMobileEnabled(enableFinal);
						} else {
							item.setWifiEnabled(enableFinal);
						}
					}
				}
				refreshSummary();
			}
		};
		networkUseCase.execute(callback, params);
	}
}
