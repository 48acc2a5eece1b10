/*
 * Holds the mobile and Wi-Fi traffic package settings behind the package setting screen. onCreate
 * picks the package type from the defend type, queries it and copies the result into the matching
 * cached entity before telling the view to show it. The view reads the entity back through
 * getPackageInfo. save accepts an entity only when its status is 0: it copies it into the cache,
 * persists it and closes the view. Any other status only produces a toast. isChanged compares the
 * view's current entity with the cached one of the same type.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan.PackageInfoQueryUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan.PackageInfoSaveUseCase;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage.TrafficPackageContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage.TrafficPackageView;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

public class TrafficPackagePresenter extends BasePresenter implements TrafficPackageContract {
	private TrafficPackageView view;

	/**
	 * Both entities are created in the constructor and later changed only through copyFrom.
	 * References returned by getPackageInfo therefore keep seeing updates.
	 */
	private TrafficPackageInfoEntity wifiInfo;

	private TrafficPackageInfoEntity mobileInfo;
	private PackageInfoQueryUseCase packageInfoUseCase;
	private PackageInfoSaveUseCase saveUseCase;

	public TrafficPackagePresenter(TrafficPackageView view) {
		super(view);
		this.view = view;
		mobileInfo = new TrafficPackageInfoEntity();
		wifiInfo = new TrafficPackageInfoEntity();
		packageInfoUseCase = new PackageInfoQueryUseCase();
		saveUseCase = new PackageInfoSaveUseCase();
	}

	@Override
	public void onCreate() {
		// Defend type 3 loads package type 2 (Wi-Fi), and any other defend type loads 1 (mobile).
		int packageType = AppSettings.getInstance().getTrafficDefendType() == 3 ? 2 : 1;
		UseCaseCallback<TrafficPackageInfoEntity> callback = new UseCaseCallback<TrafficPackageInfoEntity>() {
			@Override
			public void onResult(Object result) {
				handleResult((TrafficPackageInfoEntity) result);
			}

			public void handleResult(TrafficPackageInfoEntity result) {
				TrafficPackageInfoEntity info = (packageType == 2 ? wifiInfo : mobileInfo);
				// A null result leaves the cached entity unchanged, but the view is still told to
				// show the type.
				if (result != null) {
					info.copyFrom(result);
				}
				if (!view.isDetached()) {
					view.showTrafficPackage(packageType);
				}
			}
		};
		packageInfoUseCase.execute(callback, packageType);
	}

	@Override
	public void onDestroy() {
		packageInfoUseCase.cancel();
		saveUseCase.cancel();
	}

	@Override
	public void save(TrafficPackageInfoEntity info) {
		if (saveInfo(info)) {
			view.close();
		}
	}

	@Override
	public TrafficPackageInfoEntity getPackageInfo(int packageType) {
		// Type 1 maps to mobile and any other value to Wi-Fi. Elsewhere type 2 maps to Wi-Fi and
		// other values to mobile, so the mappings agree only for 1 and 2.
		return packageType == 1 ? mobileInfo : wifiInfo;
	}

	@Override
	public boolean isChanged() {
		TrafficPackageInfoEntity infoEntity = view.getTrafficPkgInfoFromView();
		TrafficPackageInfoEntity info = (infoEntity.getType() == 2 ? wifiInfo : mobileInfo);
		// Any difference in the fields that equals compares counts as a change.
		return !info.equals(infoEntity);
	}

	private boolean saveInfo(TrafficPackageInfoEntity info) {
		boolean saved = false;
		int result = info.getStatus();
		// The cache is updated before the asynchronous save, so isChanged compares against the new
		// values right away.
		if (result == 0) {
			TrafficPackageInfoEntity savedInfo = (info.getType() == 2 ? wifiInfo : mobileInfo);
			savedInfo.copyFrom(info);
			saveUseCase.execute(UseCaseCallback.empty(), info);
			saved = true;
		}
		showResultToast(result, info.getType());
		return saved;
	}

	private void showResultToast(int result, int packageType) {
		int resId = 0;
		// Statuses 1 and 2 both map to the failure text for the package type, and 0 maps to the
		// success text.
		switch (result) {
			case 1: {
				resId = packageType == 1 ? R.string.traffic_toast_package_setting_fail_mobile
						: R.string.traffic_toast_package_setting_fail_wifi;
				break;
			}
			case 2: {
				resId = packageType == 1 ? R.string.traffic_toast_package_setting_fail_mobile
						: R.string.traffic_toast_package_setting_fail_wifi;
				break;
			}
			case 0: {
				resId = packageType == 1 ? R.string.traffic_toast_package_setting_success_mobile
						: R.string.traffic_toast_package_setting_success_wifi;
				break;
			}
			default: {
				break;
			}
		}
		ToastUtils.show(context, context.getResources().getString(resId));
	}
}
