/*
 * Feeds the traffic monitor header: the used-traffic figure, a hint or remaining-traffic sentence,
 * the auto-save switch, and navigation to the package and auto-save setting screens. onCreate
 * chooses which queries to run from the previous fragment tag kept in AppSettings. queryTraffic
 * runs TrafficUsageUseCase only when READ_PHONE_STATE is granted, and updateTrafficText turns the
 * result into view text. The presenter registers for event 9 on the EventBus in its constructor
 * and unregisters in onDestroy. A READ_PHONE_STATE event, or onStart while the permission is still
 * missing, re-runs the traffic query. setNavigator must be called before either open method.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.usecase.UseCaseCallback;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.PermissionHelper;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.autosave.AutoSaveQueryUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.autosave.AutoSaveUpdateUseCase;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.plan.TrafficUsageUseCase;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficMonitorHeaderContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

public class TrafficMonitorHeaderPresenter extends BasePresenter implements EventBus.EventListener<String, Boolean>,
		TrafficMonitorHeaderContract.TrafficHeaderContract {
	private TrafficMonitorHeaderContract.TrafficHeaderView monitorView;
	private AppSettings settings;
	private NavigateFragmentListener navigator;
	/**
	 * Raw byte counts from the last usage result; updateTrafficText may zero them when no SIM is
	 * present.
	 */
	private long usedTraffic;
	private long remainingTraffic;
	private String usedUnit;
	private String usedValue;
	private String hintText;
	private String remainingText;
	private boolean hasSim;
	private TrafficUsageUseCase usageUseCase;
	private AutoSaveQueryUseCase autoSaveQueryUseCase;
	private AutoSaveUpdateUseCase autoSaveUpdateUseCase;
	private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.CYAN);
	private SpannableStringBuilder trafficText;
	/**
	 * Records the outcome of the last queryTraffic call; onStart retries the query only while this
	 * is false.
	 */
	private boolean permissionGranted;
	/**
	 * queryAutoSave clears this while it sets the switch. If the view reports that change back
	 * through setAutoSave, no toast is shown.
	 */
	private boolean toastEnabled = true;

	public TrafficMonitorHeaderPresenter(TrafficMonitorHeaderContract.TrafficHeaderView view) {
		super(view);
		monitorView = view;
		// Sampled once here; this class never re-reads the SIM state afterwards.
		hasSim = PermissionHelper.hasSimCard();
        Logger.log("TrafficMonitorHeaderPresenter", " hasSIM=" + hasSim);
		settings = AppSettings.getInstance();
		usageUseCase = new TrafficUsageUseCase();
		autoSaveQueryUseCase = new AutoSaveQueryUseCase();
		autoSaveUpdateUseCase = new AutoSaveUpdateUseCase();
		EventBus.getInstance().register(9, this);
	}

	public void queryAutoSave() {
		UseCaseCallback<Boolean> callback = new UseCaseCallback<Boolean>() {
			@Override
			public void onResult(Object result) {
				handleResult((Boolean) result);
			}

			public void handleResult(Boolean result) {
				toastEnabled = false;
				// The flag is restored right after the switch is set, so only a setAutoSave call
				// made during that step skips the toast.
				monitorView.setAutoSaveSwitcherStatus(result);
				toastEnabled = true;
			}
		};
		autoSaveQueryUseCase.execute(callback, null);
	}

	@Override
	public void openAutoSaveSettings() {
		navigator.navigateToFragment(FragmentType.AUTOSAVE_SETTING_FRAGMENT);
	}

	@Override
	public void openPkgSettings() {
		if (!hasSim) {
			ToastUtils.show(monitorView.getContext(), R.string.traffic_package_setting_unused_hint);
		} else {
			navigator.navigateToFragment(FragmentType.PKG_SETTING_FRAGMENT);
		}
	}

	@Override
	public void setNavigator(NavigateFragmentListener listener) {
		navigator = listener;
	}

	@Override
	public void setAutoSave(boolean enabled) {
		// The update runs for both states, but the toast appears only when enabling and only when
		// the change does not come from queryAutoSave.
		autoSaveUpdateUseCase.execute(UseCaseCallback.empty(), enabled);
		if (enabled && toastEnabled) {
			ToastUtils.showLong(monitorView.getContext(), R.string.traffic_auto_save_enable_toast);
		}
	}

	private void queryTraffic() {
		if (PermissionUtils.hasPermissions(context,
				"android.permission.READ_PHONE_STATE")) {
			// Defend type 3 requests usage type 2, and every other defend type requests 1.
			int type = settings.getTrafficDefendType() == 3 ? 2 : 1;
			UseCaseCallback<Long[]> callback = new UseCaseCallback<Long[]>() {
				@Override
				public void onResult(Object result) {
					handleResult((Long[]) result);
				}

				// result must hold at least two elements, both non-null, because they are unboxed
				// into long fields.
				public void handleResult(Long[] result) {
					Logger.log("TrafficMonitorHeaderPresenter", "result=[" + result[0] + ", " + result[1] + "]");
					// result[0] is used traffic and result[1] is remaining traffic. Both must be
					// present.
					remainingTraffic = result[1];
					usedTraffic = result[0];
					updateTrafficText();
					monitorView.setUsageInfo(usedValue, usedUnit, trafficText);
					monitorView.setPermissionState(true);
				}

			};
			usageUseCase.execute(callback, type);
			// Set as soon as the request is submitted, not when the result arrives.
			permissionGranted = true;
		} else {
			// Without the permission the view shows a zero figure and the missing-permission text.
			monitorView.setUsageInfo("0.00", "B",
					monitorView.getContext().getString(R.string.updater_permission_lack));
			monitorView.setPermissionState(false);
			permissionGranted = false;
		}
	}

	private void updateTrafficText() {
		boolean show = true;
		// Both zero means no data. The hint names a missing SIM or a missing package, and no span
		// is highlighted.
		if (usedTraffic == 0 && remainingTraffic == 0) {
			show = false;
			if (!hasSim) {
				hintText = context.getResources().getString(R.string.traffic_no_sim);
			} else {
				hintText = context.getResources().getString(R.string.traffic_no_package);
			}
		}
		else if (!hasSim && settings.getTrafficDefendType() == 2) {
			remainingTraffic = 0;
			usedTraffic = 0;
			hintText = context.getResources().getString(R.string.traffic_no_sim);
			show = false;
		}
		// Element 0 becomes the value and element 1 the unit, so the formatted size must contain a
		// space between them.
		String[] valueAndUnit = SizeFormatter.formatSize(context, usedTraffic).split(" ");
		usedValue = valueAndUnit[0];
		usedUnit = valueAndUnit[1];
		remainingText = Formatter.formatFileSize(context, remainingTraffic);
		if (show){
			hintText = context.getResources().getString(R.string.traffic_setting_sim_operator,
					remainingText);
			trafficText = new SpannableStringBuilder(hintText);
			// The highlight assumes the remaining text sits just before the template's last
			// character. For a hint of length 30 and remaining "2.00 GB" (7 chars), the span runs
			// from 22 to 29.
			int highlightStart = hintText.length() - remainingText.length() - 1;
			int highlightEnd = hintText.length() - 1;
			trafficText.setSpan(highlightSpan, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			trafficText = new SpannableStringBuilder(hintText);
		}
	}

	@Override
	public void onCreate() {
		// Returning from auto-save settings re-reads only the switch, from package settings only
		// the traffic, and from the detail screen nothing. Any other origin loads both.
		FragmentType fromFragment = FragmentType.fromName(settings.getBeforeFragmentTag());
		switch (fromFragment) {
			case AUTOSAVE_SETTING_FRAGMENT: {
				queryAutoSave();
				break;
			}
			case PKG_SETTING_FRAGMENT: {
				queryTraffic();
				break;
			}
			case TRAFFIC_DETAIL_FRAGMENT: {
				break;
			}
			default: {
				queryTraffic();
				queryAutoSave();
				break;
			}
		}
	}

	@Override
	public void onStart() {
		if (!permissionGranted) {
			queryTraffic();
		}
	}

	@Override
	public void onDestroy() {
		usageUseCase.cancel();
		autoSaveUpdateUseCase.cancel();
		autoSaveQueryUseCase.cancel();
		EventBus.getInstance().unregister(9, this);
	}

	@Override
	public void onEvent(int event, String key, Boolean value) {
		// The event's value is not checked here; queryTraffic tests the permission itself and
		// shows either the data or the missing-permission state.
		if (event == 9
				&& "android.permission.READ_PHONE_STATE".equals(key)) {
			queryTraffic();
		}
	}
}
