/*
 * Keeps the traffic module's settings in the "appmaster_setting_pref" preference file through one
 * shared instance, reading and writing each value with the inherited get and set under a fixed
 * key. The Wi-Fi and mobile UID lists are each stored as one "|"-separated string. parseUids turns
 * that string into a sorted list and saveUids writes it back, while addUids and removeUids combine
 * the two around a membership check. IptablesRules reads these lists and the firewall flags each
 * time it builds rules.
 */
package com.pritetia.asfdsrtf.module.traffic.settings;

import android.content.Context;
import android.text.TextUtils;

import com.pritetia.asfdsrtf.base.preference.PreferenceBase;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class AppSettings extends PreferenceBase {
    /**
     * Returns the single instance held by InstanceHolder; the JVM initializes that holder class on
     * its first access, so the instance is built lazily and only once.
     */
    public static AppSettings getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final AppSettings instance = new AppSettings();
    }

    /**
     * Private so that getInstance is the only way to reach an instance; the file name and
     * MODE_PRIVATE are handed to PreferenceBase.
     */
    private AppSettings() {
        super("appmaster_setting_pref", Context.MODE_PRIVATE);
    }

    public int getTrafficDefendType() {
        return get("traffic_defend_type", 2);
    }

    public int getAllAppsConsumeSummaryType() {
        return get("allapps_traffic_consume_summary_type", 0);
    }

    public void setAllAppsConsumeSummaryType(int allAppsConsumeSummaryType) {
        set("allapps_traffic_consume_summary_type", allAppsConsumeSummaryType);
    }

    /**
     * Returns true on the first call only: when the stored flag is still true, it is set to false
     * before returning, so every later call returns false.
     */
    public boolean isUserFirstStart() {
        boolean isFirst = get("user_first_start", true);
        if (isFirst) {
            set("user_first_start", false);
        }
        return isFirst;
    }

    public String getSimImsi() {
        return get("sim_imsi", "unknown");
    }

    /**
     * A null or empty IMSI is stored as "unknown", the same value getSimImsi falls back to, so
     * both sides agree on one placeholder.
     */
    public void setSimImsi(String imsi) {
        set("sim_imsi", TextUtils.isEmpty(imsi) ? "unknown" : imsi);
    }

    public String getDetailAppPkgName() {
        return get("traffic_detail_app_pkg_name", "");
    }

    public void setDetailAppPkgName(String pkgName) {
        set("traffic_detail_app_pkg_name", pkgName);
    }

    public String getBeforeFragmentTag() {
        return get("traffic_before_fragment_tag", FragmentType.nameOf(FragmentType.ROOT_FRAGMENT));
    }

    public void setBeforeFragmentTag(String tag) {
        set("traffic_before_fragment_tag", tag);
    }

    public void setShowNavigationView(boolean show) {
        set("show_traffic_pkg_setting_navigation_view", show);
    }

    public boolean isShowNavigationView() {
        return get("show_traffic_pkg_setting_navigation_view", true);
    }

    public boolean isImproveProgram() {
        return get("key_imporve_program", true);
    }

    public void setImproveProgram(boolean option) {
        set("key_imporve_program", option);
    }

    public boolean addAllowedWifiUids(List<Integer> app_uids) {
        return addUids(app_uids, "AllowedPKGWifi_UIDS");
    }

    public boolean addAllowed3gUids(List<Integer> app_uids) {
        Logger.log("SettingConfigureModel", "app_uid=" + app_uids);
        return addUids(app_uids, "AllowedPKG3G_UIDS");
    }

    /**
     * Feeds IptablesRules.buildRuleSet, which adds one owner-match jump to the reject chain into
     * the wifi-wan chain for each UID here, skipping null and negative entries.
     */
    public List<Integer> getAllowedWifiUids() {
        Logger.log("SettingConfigureModel", " ");
        return parseUids("AllowedPKGWifi_UIDS");
    }

    public List<Integer> getAllowed3gUids() {
        Logger.log("SettingConfigureModel", " ");
        return parseUids("AllowedPKG3G_UIDS");
    }

    public boolean removeAllowedWifiUids(List<Integer> app_uids) {
        return removeUids(app_uids, "AllowedPKGWifi_UIDS");
    }

    public boolean removeAllowed3gUids(List<Integer> app_uids) {
        return removeUids(app_uids, "AllowedPKG3G_UIDS");
    }

    /**
     * app_uids must not be null, because the log line calls toString on it. Because remove
     * receives the Integer object, List.remove(Object) drops the matching value rather than the
     * element at that index. For example, stored "10005|10010" with input [10010, 99] removes
     * 10010, ignores 99, saves "10005" and returns true.
     */
    private boolean removeUids(List<Integer> app_uids, String key) {
        List<Integer> srcUids = parseUids(key);
        Logger.log("SettingConfigureModel", " srcUids=" + srcUids.toString() + " app_uids=" + app_uids.toString() + " key=" + key);

        boolean changed = false;
        int n;
        for (Integer appUidObj : app_uids) {
            n = srcUids.indexOf(appUidObj);
            if (n != -1) {
                changed = true;
                srcUids.remove(appUidObj);
            }
        }
        if (changed)
            saveUids(srcUids, key);

        Logger.log("SettingConfigureModel", " srcUids=" + srcUids.toString() + " changed=" + changed);
        return changed;
    }

    /**
     * New UIDs are appended after the sorted stored ones, and a duplicate in the input is skipped
     * once it has been added. For example, stored "10010|10020" plus [10015, 10010] saves
     * "10010|10020|10015", and the next parseUids sorts that to [10005...]-style ascending order,
     * here [10010, 10015, 10020].
     */
    private boolean addUids(List<Integer> app_uids, String key) {
        List<Integer> srcUids = parseUids(key);
        Logger.log("SettingConfigureModel", " srcUids=" + srcUids.toString() + " app_uids=" + app_uids.toString() + " key=" + key);

        boolean changed = false;
        int n;
        for (Integer appUidObj : app_uids) {
            n = srcUids.indexOf(appUidObj);
            if (n == -1) {
                changed = true;
                srcUids.add(appUidObj);
            }
        }
        if (changed)
            saveUids(srcUids, key);

        Logger.log("SettingConfigureModel", " srcUids=" + srcUids.toString() + " changed=" + changed);
        return changed;
    }

    /**
     * Parse a string containing the uids persisted in the preferences
     * to a list with the uid as integers
     *
     * @param key preference key of the uid list
     * @return the parsed list (can be empty)
     */
    private List<Integer> parseUids(String key) {
        // For "10010||abc|10005" the tokenizer skips the empty field, and "abc" fails parseInt, is
        // logged and is dropped, so sorting yields [10005, 10010].
        StringTokenizer tok = new StringTokenizer(get(key, ""), "|");
        List<Integer> listUids = new ArrayList<Integer>();
        while (tok.hasMoreTokens()) {
            String uid = tok.nextToken();

            if (!uid.equals("")) {
                try {
                    listUids.add(Integer.parseInt(uid));
                } catch (Exception e) {
                    Logger.log("SettingConfigureModel", " paseint error: " + e);
                }
            }
        }
        Collections.sort(listUids);
        Logger.log("SettingConfigureModel", " listUids=" + listUids.toString());

        return listUids;
    }


    /**
     * Persist the set of uids to preferences
     *
     * @param listUids the list of uids
     * @param key      preference key of the uid list
     */
    private void saveUids(List<Integer> listUids, String key) {
        // Joins the values in list order with "|" and puts no separator before the first, so an
        // empty list is stored as an empty string, which parseUids reads back as an empty list.
        StringBuilder newuids = new StringBuilder();
        for (Integer i : listUids) {
            if (newuids.length() > 0) newuids.append('|');
            newuids.append(i);
        }
        set(key, newuids.toString());
    }

    /**
     * Read by applyRulesWithChains, where it adds the ip6tables pass that resetToDefaultPolicy
     * goes through.
     */
    public boolean isFixLeak() {
        return get("fixLeak", false);
    }

    /**
     * When true, applySavedRules, fastApplyRules and applyRules repeat their commands with
     * ip6tables after the iptables pass.
     */
    public boolean isEnableIPv6() {
        return get("enableIPv6", false);
    }

    /**
     * When true, buildRuleSet adds a rule that returns ESTABLISHED traffic from the main chain
     * before any per-interface jump.
     */
    public boolean isEnableInbound() {
        return get("enableInbound", false);
    }

    /**
     * When true, applySavedRules runs the -F and -X flush through flushChains before handing over
     * or running the new rules.
     */
    public boolean isKingDetect() {
        return get("kingDetect", false);
    }

    /**
     * selectIptables treats "system" and "builtin" as fixed choices; any other value, including
     * this fallback, makes it auto-detect from the SDK level and the IPv6 flag.
     */
    public String getIpPath() {
        return get("ip_path", "auto");
    }

}
