/*
 * Drives one app's traffic detail screen. onCreate finds the app item by the package name stored
 * in AppSettings and closes the activity if none exists. Otherwise it applies the saved summary
 * type through onSpinnerChanged. When the chosen type changes, refreshChart asks
 * TrafficChartUseCase for chart entries, passes them to the view and sums them into a total.
 * toggleNetwork flips mobile or Wi-Fi access for the app's uid through
 * AppNetworkControllerUseCase. onCreate must run before onSpinnerChanged or toggleNetwork, because
 * both read mAppItem.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.app.Activity;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.model.result.ControlResult;
import com.pritetia.asfdsrtf.module.common.view.chart.data.ChartEntry;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.AppNetworkControllerUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.apps.TrafficChartUseCase;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficDetailContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.AppItemRepository;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TrafficChartPresenter extends BasePresenter implements TrafficDetailContract.TrafficChartContract {
	/**
	 * -1 means no chart type is loaded. Because it differs from every type onSpinnerChanged
	 * assigns, the first real selection always triggers a refresh.
	 */
	private int mSpinnerType = -1;
	private TrafficAppItem mAppItem;
	private TrafficDetailContract.TrafficChartView mView;
	private TrafficChartUseCase mUsecase;
	private AppNetworkControllerUseCase networkControllerUseCase;

	public TrafficChartPresenter(TrafficDetailContract.TrafficChartView view) {
		super(view);
		mView = view;
		mUsecase = new TrafficChartUseCase();
		networkControllerUseCase = new AppNetworkControllerUseCase();
	}

	@Override
	public void onSpinnerChanged(int position) {
		// Positions other than 0 and 1 leave the type unchanged, so nothing reloads, but the title
		// is still set, possibly with -1.
		int preType = mSpinnerType;
		if (position == 0) {
			mSpinnerType = 4;
		} else if (position == 1) {
			mSpinnerType = 20;
		}
		// Reloads only on a real change. For example, after clearChart has reset the type to -1,
		// picking position 0 again (type 4) reloads the chart.
		if (mSpinnerType != preType) {
			refreshChart();
		}
		mView.setSpinnerTitle(mSpinnerType);
	}

	@Override
	public void toggleNetwork(final int networkType) {
		List<Integer> uidlist = new ArrayList<>(1);
		uidlist.add(mAppItem.getUid());
		boolean enable = false;
		// Type 3 selects mobile and any other value selects Wi-Fi. The requested state is the
		// inverse of the item's current flag.
		if (networkType == 3) {
			enable = !mAppItem.isMobileEnabled();
		} else {
			enable = !mAppItem.isWifiEnabled();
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
				// Item and switch change only when the controller returns a non-null result with
				// code >= 0. On failure both keep their previous state.
				if (result != null && result.code >= 0) {
					if (networkType == 3) {
						mAppItem.setMobileEnabled(enableFinal);
					} else {
						mAppItem.setWifiEnabled(enableFinal);
					}
					mView.setSwitchChecked(networkType, enableFinal);
				}
			}
		};
		networkControllerUseCase.execute(callback, params);
	}

	@Override
	public void onCreate() {
		String pkgName = AppSettings.getInstance().getDetailAppPkgName();
		mAppItem = AppItemRepository.getInstance().getItem(pkgName);
		if (mAppItem == null) {
			((Activity) mView.getContext()).finish();
		} else {
			int type = AppSettings.getInstance().getAllAppsConsumeSummaryType();
			onSpinnerChanged(type);
			mView.showAppInfo(mAppItem);
		}
	}

	@Override
	public int getSpinnerType() {
		return mSpinnerType;
	}

	@Override
	public void clearChart() {
		// Resetting to -1 makes the next onSpinnerChanged reload even if it picks the same
		// position as before.
		mSpinnerType = -1;
		mView.setBarchartData(null);
	}

	@Override
	public void onDestroy() {
		mUsecase.cancel();
		networkControllerUseCase.cancel();
	}

	private void refreshChart() {
		// A null or empty package name skips the request and leaves the current chart data in
		// place.
		if (TextUtils.isEmpty(mAppItem.getPackageName())) {
			return;
		}
		UseCaseCallback<List<ChartEntry>> callback = new UseCaseCallback<List<ChartEntry>>() {
			@Override
			public void onResult(Object result) {
				handleResult((List<ChartEntry>) result);
			}

			public void handleResult(List<ChartEntry> result) {
				// Results that arrive after the view is detached are dropped. A null or empty list
				// still reaches the view and yields a total of 0.
				if (!mView.isDetached()) {
					mView.setBarchartData(result);
					float totalEntryTraffic = 0;
					if (result != null && result.size() > 0) {
						for (ChartEntry chartEntry : result) {
							totalEntryTraffic += sumEntryTraffic(chartEntry);
						}
					}
					mView.setTotalTraffic(totalEntryTraffic);
				}
			}
		};
		TrafficChartUseCase.RequestValues request = new TrafficChartUseCase.RequestValues(mAppItem.getPackageName(),
				mSpinnerType);
		mUsecase.execute(callback, request);
	}

	private float sumEntryTraffic(ChartEntry entry) {
		float entryValue = 0;
		// the low four bits of the summary type pick the network to count
		switch (mSpinnerType & 0xf) {
		// The types set by onSpinnerChanged, 4 and 20 (0x14), both mask to 4. Both therefore reach
		// the default branch, which adds Wi-Fi and mobile.
		case 1:
			entryValue = entry.getMobileValue();
			break;
		case 2:
			entryValue = entry.getWifiValue();
			break;
		default:
			entryValue = entry.getWifiValue() + entry.getMobileValue();
			break;
		}
		return entryValue;
	}
}
