/*
 * Stores app-wide settings in the preference file appmaster_common_pref through the PreferenceBase
 * get and put helpers, behind one process-wide singleton. Three package lists (frozen, forbidden
 * and accelerate-locked apps) are each kept as a single string of names joined by ';'. Every list
 * operation reads that string, splits it into a fresh list, edits the list and writes the whole
 * string back, so nothing is cached between calls. The other methods are one-key getters and
 * setters for boot, updater download, installed APK path, permission check and dialog flags, each
 * with its own default when the key is absent.
 */
package com.pritetia.asfdsrtf.module.common.config;

import android.text.TextUtils;

import com.pritetia.asfdsrtf.base.preference.PreferenceBase;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonConfigManager extends PreferenceBase
{
	private static class InstanceHolder
	{
		/**
		 * Built once, on the first getInstance call, when the holder class is initialised.
		 */
		static final CommonConfigManager instance = new CommonConfigManager();
	}

	public static CommonConfigManager getInstance()
	{
		return InstanceHolder.instance;
	}

	private CommonConfigManager()
	{
		super("appmaster_common_pref", 0);
		// The root-help dialog flag is set back to true each time the singleton is created, which
		// happens once per process, so a false stored earlier does not outlast a restart.
		setShowHowToRootDialog(true);
	}

	/**
	 * 添加需要冷冻的应用包名
	 * 
	 * @param pkgName
	 */
	public void addFreezedApp(String pkgName)
	{
		List<String> freezedAppPkgNameList = getFreezedApps();
		// A name already present leaves the list unchanged, but the same string is still written
		// back. Names must not contain ';', because getFreezedApps splits on it.
		if (freezedAppPkgNameList.indexOf(pkgName) < 0)
		{
			freezedAppPkgNameList.add(pkgName);
		}
		String value = StringHelper.join(freezedAppPkgNameList.iterator(), ";");
		Logger.log("CommonConfigureModel", "value=" + value);

		putString("freezed_apps_pkgname_list", value);
	}

	/**
	 * 获取所有已冷冻的应用包名
	 * 
	 * @return
	 */
	public List<String> getFreezedApps()
	{
		String freezedAppPkgNameListValue = getString("freezed_apps_pkgname_list", "");
		
		// Splitting "" yields one empty string, and "a;;b" yields an empty middle entry; the
		// isEmpty filter drops both, so an unset key gives an empty list and "a;;b" gives [a, b].
		String[] strings = freezedAppPkgNameListValue.split(";");
		List<String> result = new ArrayList<String>(strings.length);
		for (String string : strings)
		{
			if (!TextUtils.isEmpty(string))
			{
				result.add(string);
			}
		}
		return result;
	}

	/**
	 * 从列表中删除应用
	 * 
	 * @param pkgName
	 */
	public void removeFreezedApp(String pkgName)
	{
		List<String> freezedAppPkgNameList = getFreezedApps();
		int index = freezedAppPkgNameList.indexOf(pkgName);
		// Unlike the add path, nothing is written when the name is absent; remove(Object) drops
		// only the first match, and addFreezedApp never appends a name that is already there.
		if (index >= 0)
		{
			freezedAppPkgNameList.remove(pkgName);
			String value = StringHelper.join(freezedAppPkgNameList.iterator(), ";");
			Logger.log("CommonConfigureModel", "value=" + value);
			putString("freezed_apps_pkgname_list", value);
		}
	}
	
	/**
	 * 添加禁用程序包名
	 * @param pkgName
	 */
	public void addForbitApp(String pkgName)
	{
		List<String> forbitAppPkgNameList = getForbitApps();
		if (forbitAppPkgNameList.indexOf(pkgName) < 0)
		{
			forbitAppPkgNameList.add(pkgName);
		}
		String value = StringHelper.join(forbitAppPkgNameList.iterator(), ";");
		Logger.log("CommonConfigureModel", "value=" + value);
		
		// Same read-modify-write as addFreezedApp, on the forbidden list's own key.
		putString("forbit_apps_pkgname_list", value);
	}	
	
	public void addForbitApps(List<String> pkgNames)
	{
		List<String> forbitAppPkgNameList = getForbitApps();
		// Each name is checked against the growing list, so names already stored and repeats
		// inside pkgNames are added once: stored [a] plus [b, b, a] is written as a;b. One write
		// covers the whole batch, and a null pkgNames throws.
		for(String pkg : pkgNames){
			if (forbitAppPkgNameList.indexOf(pkg) < 0)
			{
				forbitAppPkgNameList.add(pkg);
			}			
		}
		String value = StringHelper.join(forbitAppPkgNameList.iterator(), ";");
		Logger.log("CommonConfigureModel", "value=" + value);
		
		putString("forbit_apps_pkgname_list", value);
	}	
	
	/**
	 * 获取禁止应用列表
	 */
	public List<String> getForbitApps()
	{
		String forbitAppPkgNameListValue = getString("forbit_apps_pkgname_list", "");
		// Parsed the same way as the frozen list, so empty segments are dropped.
		String[] strings = forbitAppPkgNameListValue.split(";");
		List<String> result = new ArrayList<String>(strings.length);
		for (String string : strings)
		{
			if (!TextUtils.isEmpty(string))
			{
				result.add(string);
			}
		}
		return result;
	}
	
	/**
	 * 从禁止列表中删除应用
	 * 
	 * @param pkgName
	 */
	public void removeForbitApp(String pkgName)
	{
		List<String> forbitAppPkgNameList = getForbitApps();
		int index = forbitAppPkgNameList.indexOf(pkgName);
		// Writes only when the name was stored; otherwise the preference is left as it was.
		if (index >= 0)
		{
			forbitAppPkgNameList.remove(pkgName);
			String value = StringHelper.join(forbitAppPkgNameList.iterator(), ";");
			Logger.log("CommonConfigureModel", "value=" + value);
			putString("forbit_apps_pkgname_list", value);
		}
	}
	
	/**
	 * 开关机启动标识
	 */
	public boolean isBootReceiverRunned() 
	{
		// false until setBootReceiverRunned(true) has stored the flag.
		return getBoolean("boot_receiver_is_runned", false);
	}
	
	public void setBootReceiverRunned(boolean flag)
	{
		putBoolean("boot_receiver_is_runned", flag);
	}
	
	public void setUpdaterDownloadId(long downloadId){
		putLong("updater_download_id", downloadId);
	}
	
	public long getUpdaterDownloadId(){
		// -1 when no download id has been stored.
		return getLong("updater_download_id", -1);
	}
	
	public void setNoPromptUpdaterVersion(int versionCode){
		putInt("no_promp_updater_version", versionCode);
	}
	
	public int getNoPromptUpdaterVersion(){
		// -1 when no version code has been stored.
		return getInt("no_promp_updater_version", -1);
	}
	
	public void setUpdaterDownloadMd5(String md5){
		putString("updater_download_md5", md5);
	}
	
	public String getUpdaterDownloadMd5(){
		// An empty string, not null, when no checksum has been stored.
		return getString("updater_download_md5", "");
	}
	
	public int getUpdaterDownloadVersion(){
		// -1 when no download version has been stored.
		return getInt("updater_download_version", -1);
	}
	
	public void setUpdaterDownloadVersion(int version){
		putInt("updater_download_version", version);
	}
	
	public String getUpdaterDownloadFilepath(){
		// Returns null, not an empty string, when no path has been stored, unlike the two APK path
		// getters below.
		return getString("updater_download_filepath", null);
	}
	
	public void setUpdaterDownloadFilepath(String filepath){
		putString("updater_download_filepath", filepath);
	}
	
	/**
	 * 设置当前安装在系统中的版本路径
	 * @param filePath
	 */
	public void setAppmastarApkPathInSystem(String filePath){
		putString("appmastar_apk_path_in_system", filePath);
	}
	
	public String getAppmastarApkPathInSystem(){
		// An empty string when no system path has been stored.
		return getString("appmastar_apk_path_in_system", "");
	}
	
	/**
	 * 设置用户目录中的apk路径
	 * @param filePath
	 */
	public void setAppmastarApkPathInUser(String filePath){
		putString("appmastar_apk_path_in_user", filePath);
	}	

	public String getAppmastarApkPathInUser(){
		return getString("appmastar_apk_path_in_user", "");
	}
	
	/**
	 * 是否弹出获取root权限对话框
	 * @return
	 */
	public boolean isShowHowToRootDialog(){
		// Defaults to true, and the constructor has already stored true.
		return getBoolean("show_how_to_root_dialog", true);
	}
	
	/**
	 * 设置是否弹出获取root权限对话框
	 * @param isShow
	 */
	public void setShowHowToRootDialog(boolean isShow){
		putBoolean("show_how_to_root_dialog", isShow);
	}	
	
	/**
	 * 是否弹出应用评分对话框
	 * @return
	 */
	public boolean isShowScoreDialog(){
		// true until setShowScoreDialog(false) has been stored.
		return getBoolean("key_show_score_dialog", true);
	}
	
	/**
	 * 设置是否弹出应用评分对话框
	 * @param isShow
	 */
	public void setShowScoreDialog(boolean isShow){
		putBoolean("key_show_score_dialog", isShow);
	}
	
	public void setShowScoreDialogVersion(int version){
		putInt("key_show_score_dialog_version",version);
	}
	
	public int getShowScoreDialogVersion(){
		// 0 when no version has been stored, unlike the -1 default used by the updater keys.
		return getInt("key_show_score_dialog_version", 0);
	}

	public List<String> getAccelerateLockedApps()
	{
		// Third list, parsed like the frozen list: ';'-separated with empty segments dropped.
		String lockedAppPkgNameListValue = getString("accele_locked_apps_pkgname_list", "");
		String[] strings = lockedAppPkgNameListValue.split(";");
		List<String> result = new ArrayList<String>(strings.length);
		for (String string : strings)
		{
			if (!TextUtils.isEmpty(string))
			{
				result.add(string);
			}
		}
		return result;
	}
	
	public void addAccelerateLockedApp(String pkgName)
	{
		List<String> lockedAppPkgNameList = getAccelerateLockedApps();
		// The string is rewritten even when the name was already locked.
		if (lockedAppPkgNameList.indexOf(pkgName) < 0)
		{
			lockedAppPkgNameList.add(pkgName);
		}
		String value = StringHelper.join(lockedAppPkgNameList.iterator(), ";");
		Logger.log("CommonConfigureModel", "value=" + value);
		
		putString("accele_locked_apps_pkgname_list", value);
	}
	
	public void removeAccelerateLockedApp(String pkgName)
	{
		List<String> lockedAppPkgNameList = getAccelerateLockedApps();
		int index = lockedAppPkgNameList.indexOf(pkgName);
		// Nothing is written when the name is not in the locked list.
		if (index >= 0)
		{
			lockedAppPkgNameList.remove(pkgName);
			String value = StringHelper.join(lockedAppPkgNameList.iterator(), ";");
			Logger.log("CommonConfigureModel", "value=" + value);
			putString("accele_locked_apps_pkgname_list", value);
		}
	}
	/**
	 * 是否开启检查“查看使用情况”权限的开关
	 * @param check
	 */
	public void setCheckUsageDataAccessPermission(boolean check){
		putBoolean("check_usagedata_access_permission", check);
	}
	public boolean isCheckUsageDataAccessPermission(){
		// Off until setCheckUsageDataAccessPermission(true) has been stored.
		return getBoolean("check_usagedata_access_permission", false);
	}
	
}
