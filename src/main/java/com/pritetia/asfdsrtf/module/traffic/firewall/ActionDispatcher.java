package com.pritetia.asfdsrtf.module.traffic.firewall;

import android.content.Context;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.NetworkUtils;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the firewall: keeps the per-network uid lists in AppSettings and applies the rule set
 * IptablesRules builds from them through root.
 */
public class ActionDispatcher {

	// Interface name patterns ("+" matches any suffix) of WiFi and of mobile data
	static String[] wifiInterfaces = {"tiwlan+", "wlan+", "eth+", "ra+", "wifi+"};
	static String[] mobileInterfaces = {"rmnet+", "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "ccmni+", "qmi+", "svnet0+", "wwan+", "cdma_rmnet+", "usb+"};

	static NetworkState getNetworkState(Context ctx, boolean refresh) {
		NetworkState state = new NetworkState();
		state.mobileEnabled = NetworkUtils.isMobileConnected(ctx);
		return state;
	}

	/**
	 * Allows (enable) or blocks the uids on WiFi (networkType 2) or mobile data (networkType 3)
	 * and applies the whole rule set. The AllowedPKG lists hold the blocked uids, as IptablesRules
	 * gives each of them a REJECT rule. When the rules cannot be applied the list change is undone.
	 *
	 * @return 0 when the rules were applied, -1 otherwise
	 */
	public static int setNetworkAllowed(Context ctx, List<Integer> uids, boolean enable, int networkType) {
		Logger.log("CCMTNetworkController", "uids=" + uids + " enable=" + enable + " networkType=" + networkType);
		AppSettings settings = AppSettings.getInstance();
		List<Integer> blocked = networkType == 3 ? settings.getAllowed3gUids() : settings.getAllowedWifiUids();
		updateBlockedUids(uids, !enable, networkType);
		if (IptablesRules.applySavedRules(ctx, true, null)) {
			return 0;
		}
		// Undo only what this call changed: uids it blocked are allowed again and the reverse.
		List<Integer> changed = new ArrayList<Integer>();
		for (Integer uid : uids) {
			if (blocked.contains(uid) == enable) {
				changed.add(uid);
			}
		}
		updateBlockedUids(changed, enable, networkType);
		return -1;
	}

	private static void updateBlockedUids(List<Integer> uids, boolean block, int networkType) {
		AppSettings settings = AppSettings.getInstance();
		if (networkType == 3) {
			if (block) {
				settings.addAllowed3gUids(uids);
			} else {
				settings.removeAllowed3gUids(uids);
			}
		} else {
			if (block) {
				settings.addAllowedWifiUids(uids);
			} else {
				settings.removeAllowedWifiUids(uids);
			}
		}
	}
}
