/*
 * Turns one shared AppInfo into the item model of each feature module: accelerate, permission, app
 * manager, autostart, battery and cache. Every converter copies the name, package and icon,
 * swapping in the default_app_icon drawable when AppInfo holds no icon, then adds the fields that
 * module needs. The accelerate, app manager and autostart converters also look up the package name
 * in a list from CommonConfigManager to set a locked, freezed or enabled flag. The list variants
 * return Collections.emptyList() for null or empty input and skip null elements, so [a, null, b]
 * gives two items.
 */
package com.pritetia.asfdsrtf.module.common.appinfomrg.convert;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用信息获取与子模块通用的数据模型转换器
 */
public interface AppInfoConverter {
	class AccelerateItemConverter {
		/**
		 * True only when the app's package name is in the accelerate lock list; a null list locks
		 * nothing.
		 */
		private static boolean isAccelerateLocked(AcceleItem item) {
			List<String> excludes = CommonConfigManager.getInstance().getAccelerateLockedApps();
			return (excludes != null && excludes.indexOf(item.getPackageName()) >= 0);
		}
		
		public static AcceleItem toAccelerateItem(AppInfo info) {
			AcceleItem item = new AcceleItem();
			item.setLabel(info.getAppName());
			item.setPackageName(info.getPackageName());
			// The pid is set to the constant 2 here, not taken from AppInfo.
			item.setPid(2);
			
			// Must come after setPackageName, since the lock lookup reads it. Locked items start
			// unselected, so they are never picked by default.
			boolean locked = isAccelerateLocked(item);
			item.setLocked(locked);
			item.setSelected(!locked);
			// A null icon is replaced with default_app_icon from the application's resources, so
			// items built here carry a drawable even for apps without one; every converter below
			// repeats this fallback.
			item.setIcon(info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			// System apps get the hidden flag set.
			item.setHidden(info.isSystemApp());
					
			return item;
		}
	}
	
	class PermissionItemConverter {
		public static AppPermission toPermissionItem(AppInfo info) {
			AppPermission item = new AppPermission();
			item.setLabel(info.getAppName());
			item.setPkgName(info.getPackageName());
			item.setIcon(info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			item.setUid(info.getUid());
			item.setSystemApp(info.isSystemApp());
			
			return item;
		}
		
		/**
		 * The empty result is Collections.emptyList(), which is immutable, so callers must not add
		 * to it; a non-empty input gets a new ArrayList sized to the input, with items in input
		 * order.
		 */
		public static List<AppPermission> toPermissionItems(List<AppInfo> list) {
			final List<AppPermission> items;
			
			if (list == null || list.isEmpty()) {
				items = Collections.emptyList();
			} else {
				items = new ArrayList<AppPermission>(list.size());	
				
				for (AppInfo info : list) {
					if (info != null ) {
						items.add(toPermissionItem(info));
					}
				}
			}
			
			return items;
		}
	}

	class AppMgrItemConverter {
		/**
		 * True only when the package name is in the freezed list; a null list freezes nothing. It
		 * reads the name from the item, so it must run after setPkgName.
		 */
		private static boolean isFreezedApp(AppMgrItem item) {
			List<String> freezed = CommonConfigManager.getInstance().getFreezedApps();
			return (freezed != null && freezed.indexOf(item.getPkgName()) >= 0);
		} 
		
		public static AppMgrItem toAppMgrItem(AppInfo info) {
			AppMgrItem item = new AppMgrItem();
			item.setAppName(info.getAppName());
			item.setVersion(info.getVersion());
			item.setPkgName(info.getPackageName());
			item.setIcon(info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			item.setUid(info.getUid());
			item.setPkgSize(info.getPkgSize());
			item.setSystemApp(info.isSystemApp());
			item.setFreezed(isFreezedApp(item));
			
			return item;
		}
		
		/**
		 * Same null and empty handling as toPermissionItems: the immutable empty list, or one
		 * AppMgrItem per non-null entry.
		 */
		public static List<AppMgrItem> toAppMgrItems(List<AppInfo> list) {
			final List<AppMgrItem> items;
			
			if (list == null || list.isEmpty()) {
				items = Collections.emptyList();
			} else {
				items = new ArrayList<AppMgrItem>(list.size());
				
				for (AppInfo info : list) {
					if (info  != null) {
						items.add(toAppMgrItem(info));
					}
				}
			}
			
			return items;
		}
	}
	
	class AutoStartItemConverter {
		/**
		 * Allowed unless the package is on the forbit list; a null list allows every app. With
		 * forbits ["x"], package "x" gives indexOf 0, which is not below 0, so the app is not
		 * allowed.
		 */
		private static boolean isAllowed(AutostartInfo info) {
			List<String> forbits = CommonConfigManager.getInstance().getForbitApps();
			
			return (forbits == null || forbits.indexOf(info.getPkgName()) < 0);
		} 
		
		public static AutostartInfo toAutoStartItem(AppInfo info) {
			AutostartInfo item = new AutostartInfo();
			item.setAppName(info.getAppName());
			item.setPkgName(info.getPackageName());
			item.setIcon(info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			item.setUid(info.getUid());
			// System apps get the hidden flag set, as in the accelerate converter.
			item.setHidden(info.isSystemApp());
			// Runs last so the forbit-list lookup sees the package name already set on the item.
			item.setEnabled(isAllowed(item));			
			return item;
		}
		
		public static List<AutostartInfo> toAutoStartItems(List<AppInfo> list) {
			final List<AutostartInfo> items;
			
			if (list == null || list.isEmpty()) {
				items = Collections.emptyList();
			} else {
				items = new ArrayList<AutostartInfo>(list.size());
				
				for (AppInfo info : list) {
					if (info != null ) {
						items.add(toAutoStartItem(info));
					}
				}
			}
			
			return items;
		}
	}
	
	class BatteryItemConverter {
		/**
		 * The type is always BatteryItemType.APP on this path.
		 */
		public static BatteryItem toBatteryItem(AppInfo info) {
			BatteryItem item = new BatteryItem();
			item.setName(info.getAppName());
			item.setPackageName(info.getPackageName());
			item.setIcon(info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			item.setUid(info.getUid());
			item.setType(BatteryItem.BatteryItemType.APP);
			item.setSystemApp(info.isSystemApp());
			
			return item;
		}
	}
	
	class CacheItemConverter {
		/**
		 * Sets CacheItemInfo's fields directly and fills only icon, name and package name; no uid
		 * or sizes are copied.
		 */
		public static CacheItemInfo toCacheItem(AppInfo info) {
			CacheItemInfo item = new CacheItemInfo();
			item.icon = (info.getAppIcon() == null ? CcmtApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon) : info.getAppIcon());
			item.name = info.getAppName();
			item.packageName = info.getPackageName();
			return item;
		}
	}

}
