/*
 * Turns the stored per-app traffic records of a period into display items. Each record's package
 * is looked up in PackageManager for its label, version, icon and uid. The uid is then checked
 * against the firewall's two per-network lists to set the item's mobile and Wi-Fi switch states.
 * Records whose package is no longer installed are dropped.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.usecase.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.TimeRangeUtils;
import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.presentation.model.TrafficAppItem;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查询各应用今天(0)或本月(1)的流量, 按移动网络加Wi-Fi流量从大到小排序
 */
public class TrafficListUseCase extends UseCase<Integer, List<TrafficAppItem>> {

    @Override
    protected List<TrafficAppItem> run(Integer summaryType) {
        // Any value other than 1 means today. A null Integer throws when unboxed, and execute then
        // reports a null list.
        long[] range = summaryType == 1 ? TimeRangeUtils.getMonthRange() : TimeRangeUtils.getTodayRange();
        // The repository's bounds are exclusive, so the range starts 1 ms before midnight.
        List<TrafficInfoEntity> infos = TrafficInfoRepositoryImpl.getInstance()
                .queryTrafficInfoByTime(range[0] - 1, range[1]).blockingFirst();

        PackageManager pm = CcmtApplication.getContext().getPackageManager();
        // The firewall rejects the uids in these lists, so an app is allowed on a network when
        // its uid is not listed.
        List<Integer> mobileRejected = AppSettings.getInstance().getAllowed3gUids();
        List<Integer> wifiRejected = AppSettings.getInstance().getAllowedWifiUids();
        List<TrafficAppItem> items = new ArrayList<>(infos.size());
        for (TrafficInfoEntity info : infos) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(info.getPackageName(), 0);
                TrafficAppItem item = new TrafficAppItem(packageInfo.packageName, packageInfo.applicationInfo.uid);
                item.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                item.setVersionName(packageInfo.versionName);
                item.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                item.setMobileTraffic(info.getMobileTraffic());
                item.setWifiTraffic(info.getWifiTraffic());
                item.setMobileEnabled(!mobileRejected.contains(item.getUid()));
                item.setWifiEnabled(!wifiRejected.contains(item.getUid()));
                items.add(item);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled after its traffic was stored
            }
        }
        // Sorts by total, largest first: an app with 5 MB mobile and 1 MB Wi-Fi (6 MB) comes
        // before one with 4 MB Wi-Fi only. Long.compare avoids the overflow that subtracting the
        // totals could cause.
        Collections.sort(items, (a, b) -> Long.compare(b.getMobileTraffic() + b.getWifiTraffic(),
                a.getMobileTraffic() + a.getWifiTraffic()));
        return items;
    }
}
