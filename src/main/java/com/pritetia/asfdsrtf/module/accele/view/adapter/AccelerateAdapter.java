/*
 * Drives a RecyclerView list of app rows that each show a memory size, a selection check box and a
 * lock toggle, followed by fixed rows for extra cleaning, auto-start management and garbage
 * cleaning. setItems takes the app rows, formats their sizes and appends the fixed rows into the
 * same list. Clicks toggle selection or lock state, or open another activity. Every change to
 * selection, lock or membership ends in updateSummary, which totals sizes for unlocked apps and
 * reports them through the AcceleView callback. The auto-start row's count is computed in a
 * ThreadUtils task and written back through a second task.
 */
package com.pritetia.asfdsrtf.module.accele.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.ToastUtils;
import com.pritetia.asfdsrtf.module.accele.contract.AcceleContract;
import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;
import com.pritetia.asfdsrtf.module.accele.view.LockedLinearItemView;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.autostart.view.AutoStartActivity;
import com.pritetia.asfdsrtf.module.clean.view.CacheCleanActivity;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.convert.AppInfoConverter;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One adapter serves as both the row click listener and the lock click listener, so every handler
 * recovers its AcceleItem from the view tag set in onBindViewHolder.
 */
public class AccelerateAdapter extends RecyclerView.Adapter<AccelerateAdapter.ItemViewHolder>
        implements View.OnClickListener, LinearItemView.OnItemClickListener {

    /**
     * Immutable empty list until setItems runs, so every mutating method relies on setItems having
     * been called first.
     */
    private List<AcceleItem> items = Collections.emptyList();
    /**
     * Header row placed at position 0 only when app rows exist; removeItem takes it out again once
     * the last app row is gone.
     */
    private AcceleItem sectionItem;
    private AcceleItem reinforceItem;
    private AcceleItem autoStartItem;
    private AcceleItem garbageItem;
    private Context context;
    private AcceleContract.AcceleView callback;

    public AccelerateAdapter(AcceleContract.AcceleView callback) {
        this.context = callback.getContext();
        this.callback = callback;
        initSpecialItems();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only APP rows use accele_item_layout, whose root must be a LockedLinearItemView for the
        // casts below to hold.
        int layoutId = R.layout.common_linearitemview_layout;
        if (viewType == AccelerateItemType.APP) {
            layoutId = R.layout.accele_item_layout;
        }
        LinearItemView itemView = (LinearItemView) LayoutInflater.from(context).inflate(layoutId, null);
        switch (viewType) {
            case AccelerateItemType.APP:
                itemView.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox));
                itemView.setOnLiearItemClickListener(this);
                ((LockedLinearItemView)itemView).setLockClickListener(this);
                break;
            case AccelerateItemType.REINFORCE:
                itemView.setCustomViewType(context.getResources().getInteger(R.integer.None));
                itemView.setValueTextAlign(Paint.Align.LEFT);
                break;
            case AccelerateItemType.AUTO_START:
            case AccelerateItemType.GARBAGE:
                itemView.setCustomViewType(context.getResources().getInteger(R.integer.Button));
                itemView.setCustomViewValue(context.getString(R.string.common_clean));
                itemView.setDesc2Color(context.getResources().getColor(R.color.text_common));
                itemView.setOnLiearItemClickListener(this);
                break;
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The pid field doubles as the view type, so every row's pid must be one of the
        // AccelerateItemType values.
        return items.get(position).getPid();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AcceleItem item = items.get(position);
        LinearItemView itemView = holder.linearItemView;
        itemView.setTitle(item.getLabel());
        switch (item.getPid()) {
            case AccelerateItemType.REINFORCE:
                itemView.setValue(item.getName());
                break;
            case AccelerateItemType.APP:
                itemView.setDrawable(item.getIcon());
                itemView.setValue(item.getName());
                itemView.setCustomViewValue(item.isSelected());
                ((LockedLinearItemView)itemView).setLockStatus(item.isLocked());
                // Locked rows get the process_lock background; onClick calls notifyItemChanged so
                // this branch reruns after a toggle.
                if(item.isLocked()){
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.process_lock));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
                break;
            case AccelerateItemType.AUTO_START:
            case AccelerateItemType.GARBAGE:
                itemView.setDesc(item.getProcessName());
                itemView.setDesc2(item.getDataDir());
                break;
        }
        // The tag is how onItemClick and onClick find the row's data, so it must be reset on every
        // bind of a recycled view.
        itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The given list is kept by reference and the fixed rows are added to it, so the caller's list
     * grows as well.
     */
    public void setItems(List<AcceleItem> items) {
        if (items != null)
            this.items = items;
        else
            this.items = new ArrayList<>();
        // Runs before addSpecialItems so the fixed rows keep their own name text; for example, a
        // size of 1048576 bytes becomes a formatted size string such as "1.0 MB".
        for (AcceleItem item : this.items) {
            item.setName(Formatter.formatFileSize(context, item.getMemorySize()));
        }
        addSpecialItems();
    }

    @Override
    public void onItemClick(LinearItemView itemView) {
        // REINFORCE rows never register this listener, so only APP, AUTO_START and GARBAGE reach
        // the switch.
        AcceleItem item = (AcceleItem)itemView.getTag();
        if (item == null)
            return;
        switch (item.getPid()) {
            case AccelerateItemType.APP:
                // A locked row stays out of the selection; its check box still reports taps here.
                if (item.isLocked())
                    break;
                item.setSelected(!item.isSelected());
                itemView.setCustomViewValue(item.isSelected());
                // Passes true so every row rebinds along with the summary.
                updateSummary(true);
                break;
            case AccelerateItemType.AUTO_START:
                context.startActivity(new Intent(context, AutoStartActivity.class));
                break;
            case AccelerateItemType.GARBAGE:
                context.startActivity(new Intent(context, CacheCleanActivity.class));
                break;
        }
    }

    public void postAutoStartUpdate() {
        if (items.isEmpty())
            return;
        // Returns early only while no list has been set; the count then runs as a separate
        // ThreadUtils task.
        ThreadUtils.post(2, () -> updateAutoStartCount());
    }

    void updateAutoStartCount() {
        int count = 0;
        List<AutostartInfo> autoStartItems =
                AppInfoConverter.AutoStartItemConverter.toAutoStartItems(
                        AppInfoManager.getInstance().getAllAppInfos());
        for (AutostartInfo item: autoStartItems) {
            if (item.getEnabled()) // Only Enabled Item is counted
                count++;
        }
        final int n = count;
        // The count goes back through another ThreadUtils task before it touches the row and
        // notifies the adapter.
        ThreadUtils.post(0, () -> updateAutoStartDesc(n));
    }

    void updateAutoStartDesc(int count) {
        autoStartItem.setLabel(buildAutoStartText(count));
        updateSummary(true);
    }

    /**
     * Locked apps are skipped, so select-all never selects a locked row.
     */
    public void setAllChecked(boolean checked) {
        for (AcceleItem item : items) {
            if(item.getPid() == AccelerateItemType.APP && !item.isLocked()){
                item.setSelected(checked);
            }
        }
        updateSummary(true);
    }

    /**
     * Collects only the selected flag, in list order, so the result has no duplicates unless the
     * given list had them.
     */
    public List<String> getCheckedPackages() {
        List<String> pkgs = new ArrayList<>();
        for (AcceleItem item : items) {
            if (item.isSelected()) {
                pkgs.add(item.getPackageName());
            }
        }
        return pkgs;
    }

    /**
     * pkg must not be null because findItem calls pkg.equals; an unknown package skips every
     * change except the summary refresh.
     */
    public void removeItem(String pkg) {
        AcceleItem item = findItem(pkg);
        int index = items.indexOf(item);
        if (index >=0 ) {
            items.remove(item);
            // Recounted after the removal, so with three apps left the header shows 3.
            sectionItem.setLabel(context.getString(R.string.accele_process_section_title, countCheckable()));
            // the section header sits at position 0
            notifyItemChanged(0);
            notifyItemRemoved(index);
            boolean found = false;
            for (AcceleItem i : items) {
                if (i.getPid() == AccelerateItemType.APP) {
                    found = true;
                    break;
                }
            }
            // With no APP rows left, the header is pointless, so it is removed and position 0 is
            // notified.
            if (!found) {
                items.remove(sectionItem);
                notifyItemRemoved(0);
            }
        }
        // Passes false because the finer notify calls above already describe the change.
        updateSummary(false);
    }

    private int countCheckable() {
        int n = 0;
        for(AcceleItem item: items) {
            if (item.getPid() == AccelerateItemType.APP)
                n++;
        }
        return n;
    }

    /**
     * Set as the lock click listener on APP rows and only acts when the clicked view is the row
     * itself.
     */
    @Override
    public void onClick(View v) {
        if (!(v instanceof LockedLinearItemView)) {
            return;
        }
        if (v.getTag() != null) {
            AcceleItem item = (AcceleItem) v.getTag();
            item.setLocked(!item.isLocked());
            if(item.isLocked()){
                // Locking also deselects the app and persists the package through
                // CommonConfigManager; unlocking removes it again.
                item.setSelected(false);
                CommonConfigManager.getInstance().addAccelerateLockedApp(item.getPackageName());
                ToastUtils.show(context, context.getString(R.string.accele_app_status_locked, item.getLabel()));
            } else {
                CommonConfigManager.getInstance().removeAccelerateLockedApp(item.getPackageName());
                ToastUtils.show(context, context.getString(R.string.accele_app_stattus_unlock, item.getLabel()));
            }
            notifyItemChanged(items.indexOf(item));
            // Passes false because notifyItemChanged already rebinds the one changed row.
            updateSummary(false);
        }
    }

    /**
     * Returns the first row whose package matches, or null when none does.
     */
    private AcceleItem findItem(String pkg) {
        AcceleItem item = null;
        for (AcceleItem i: items) {
            if (pkg.equals(i.getPackageName())) {
                item = i;
                break;
            }
        }

        return item;
    }

    /**
     * Puts the count text inside the longer description and colors only that part; if text is 6
     * characters and first found at index 10, the red span covers 10 to 16.
     */
    private LinearItemView.ColoredText buildAutoStartText(int count) {
        String text = context.getString(R.string.accele_autostart_1, count);
        String desc = context.getString(R.string.accele_autostart_2, text);
        int start = desc.indexOf(text);
        LinearItemView.ColoredText ctext =
                new LinearItemView.ColoredText(desc);
        ctext.setSpanColor(start, start + text.length(),
                ContextCompat.getColor(context, R.color.text_red));
        return ctext;
    }

    /**
     * Locked apps count toward neither total nor checked. With unlocked apps of 100 MB selected
     * and 50 MB unselected, total is 150 MB, checked is 100 MB and all is false.
     */
    private void updateSummary(boolean notify) {
        long total = 0;
        long checked = 0;
        boolean all = true;
        boolean hasLocked = false;
        for(AcceleItem item: items) {
            if (item.getPid() == AccelerateItemType.APP) {
                if(item.isLocked()){
                    hasLocked = true;
                    continue;
                }
                total += item.getMemorySize();
                if (item.isSelected()) {
                    checked += item.getMemorySize();
                } else {
                    all = false;
                }
            }
        }
        // True only when something is selected and every unlocked app is selected; with no
        // unlocked apps, checked stays 0 and this is false.
        boolean allSelected = (checked != 0) && all;
        callback.updateSummary(allSelected, checked, total, hasLocked);
        // Reports the total of all unlocked apps, not the selected part.
        callback.showCleanableSize(total);
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * Builds the fixed rows once per adapter; setItems reuses these same objects for every list.
     */
    private void initSpecialItems() {
        sectionItem = new AcceleItem();
        sectionItem.setLabel(context.getString(R.string.accele_process_section_title, 0));
        // The header shares the REINFORCE type, so it is drawn as a plain label row with no click
        // handling.
        sectionItem.setPid(AccelerateItemType.REINFORCE);
        reinforceItem = new AcceleItem();
        reinforceItem.setLabel(context.getString(R.string.clean_more));
        reinforceItem.setName(context.getString(R.string.accele_reinforce_clean_desc));
        reinforceItem.setPid(AccelerateItemType.REINFORCE);
        autoStartItem = new AcceleItem();
        autoStartItem.setLabel(buildAutoStartText(0));
        autoStartItem.setProcessName(context.getString(R.string.accele_autostart_subtitle));
        autoStartItem.setDataDir(context.getString(R.string.accele_autostart_desc));
        autoStartItem.setPid(AccelerateItemType.AUTO_START);
        garbageItem = new AcceleItem();
        garbageItem.setLabel(context.getString(R.string.accele_garbage_title));
        garbageItem.setProcessName(context.getString(R.string.accele_garbage_subtitle));
        garbageItem.setDataDir(context.getString(R.string.accele_garbage_desc));
        garbageItem.setPid(AccelerateItemType.GARBAGE);
    }

    private void addSpecialItems() {
        if (items.size() > 0) {
            // items.size() is taken before the header is inserted, so three apps give a label of 3
            // and a final list of seven rows.
            sectionItem.setLabel(context.getString(R.string.accele_process_section_title, items.size()));
            items.add(0, sectionItem);
        }
        items.add(reinforceItem);
        items.add(autoStartItem);
        items.add(garbageItem);
        // Refreshes the auto-start count for every new list.
        postAutoStartUpdate();
    }

    /**
     * Values are stored as AcceleItem pids and used directly as view types.
     */
    static class AccelerateItemType {
        public static final int REINFORCE = 1;
        public static final int APP = 2;
        public static final int AUTO_START = 3;
        public static final int GARBAGE = 4;
    }

    /**
     * Keeps a typed reference so onBindViewHolder needs no cast for the shared LinearItemView
     * calls.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearItemView linearItemView;

        public ItemViewHolder(LinearItemView itemView) {
            super(itemView);
            this.linearItemView = itemView;
        }
    }
}
