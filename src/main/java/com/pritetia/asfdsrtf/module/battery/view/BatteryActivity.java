package com.pritetia.asfdsrtf.module.battery.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.module.battery.contract.BatteryContract;
import com.pritetia.asfdsrtf.module.battery.model.entity.BatteryItem;
import com.pritetia.asfdsrtf.module.battery.presenter.BatteryPresenter;
import com.pritetia.asfdsrtf.module.battery.view.component.BatteryLinearItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 耗电排行界面：每个应用一行，带耗电比例条
 */
public class BatteryActivity extends BaseActivity implements BatteryContract.View {

    private LinearLayout listLayout;
    /**
     * Every row shown, in the order of the rows in listLayout.
     */
    private List<BatteryItem> shownItems = new ArrayList<>();
    private BatteryContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLayout = findViewById(R.id.battery_list);
        presenter = new BatteryPresenter(this);
        presenter.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.battery_activity_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.battery_title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void showAppList(List<BatteryItem> usageList) {
        addRows(usageList);
    }

    @Override
    public void showOtherApps(List<BatteryItem> otherApps) {
        addRows(otherApps);
    }

    /**
     * BatteryModel tells neither which way it measured nor a level, so nothing calls this.
     */
    @Override
    public void showSummary(boolean isAdvanced, int usageLevel) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A bar is the row's share of the use of all rows shown, so the shares are worked out again
     * whenever rows are added. With no use at all every bar is empty.
     */
    private void addRows(List<BatteryItem> items) {
        for (BatteryItem item : items) {
            BatteryLinearItemView itemView = new BatteryLinearItemView(this);
            // The row draws its description and bar as one block, so the name is the description.
            itemView.setDesc(item.getName());
            itemView.setDrawable(item.getIcon());
            listLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            shownItems.add(item);
        }
        double total = 0;
        for (BatteryItem item : shownItems) {
            total += item.getUsage();
        }
        for (int i = 0; i < shownItems.size(); i++) {
            float ratio = total == 0 ? 0 : (float) (shownItems.get(i).getUsage() / total);
            BatteryLinearItemView itemView = (BatteryLinearItemView) listLayout.getChildAt(i);
            itemView.setWeight(ratio);
            itemView.setValue(getString(R.string.battery_usage_ratio, ratio * 100));
        }
    }
}
