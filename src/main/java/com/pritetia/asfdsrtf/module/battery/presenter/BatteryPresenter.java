package com.pritetia.asfdsrtf.module.battery.presenter;

import com.pritetia.asfdsrtf.module.battery.contract.BatteryContract;
import com.pritetia.asfdsrtf.module.battery.model.BatteryModel;
import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 耗电排行Presenter
 */
public class BatteryPresenter implements BatteryContract.Presenter {

    private BatteryContract.View view;
    private BatteryModel model = BatteryModel.getInstance();

    public BatteryPresenter(BatteryContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        model.register(view.getContext());
        // Queue 2 runs the model's load first, so this task comes back to queue 0 only when the
        // data is ready, and the list is read there without waiting.
        ThreadUtils.post(2, () -> ThreadUtils.post(0, () -> this.loadUsage()));
    }

    void loadUsage() {
        onDataLoaded(model.getUsageList());
    }

    /**
     * Apps by use, highest first, then the "other" entry.
     */
    @Override
    public void onDataLoaded(List<BatteryItem> batteryItemList) {
        Collections.sort(batteryItemList, (a, b) -> Double.compare(b.getUsage(), a.getUsage()));
        List<BatteryItem> apps = new ArrayList<>();
        List<BatteryItem> others = new ArrayList<>();
        for (BatteryItem item : batteryItemList) {
            if (item.getType() == BatteryItem.BatteryItemType.OTHER) {
                others.add(item);
            } else {
                apps.add(item);
            }
        }
        view.showAppList(apps);
        view.showOtherApps(others);
    }

    @Override
    public void stop() {
        model.unregister(view.getContext());
    }
}
