/*
 * Lists the children of one cache group with a checkbox on each row, lets the user pick some or
 * all of them, and deletes the picked ones in the background. The group comes from the intent's
 * parcelable extra, or from CacheAdapter.lastOpened when the extra is absent. Every selection
 * change goes through refreshSummary, which recounts the picked rows and calls updateCleanButton
 * to refresh the button text, its enabled state and the select-all box. After a clean finishes,
 * removeItems posts event 11 for each removed id, which CacheAdapter listens for to drop the same
 * entries from its group list, and then shrinks the group size and redraws the header.
 */
package com.pritetia.asfdsrtf.module.clean.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.base.utils.MimeTypes;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.accele.view.LoadingViewContainer;
import com.pritetia.asfdsrtf.module.clean.model.CacheCleaner;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.view.adapter.CacheAdapter;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeapCacheDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private LinearItemView titleView;
    private Button cleanButton;
    /**
     * The group being shown; its children list is the adapter's data and is changed in place by
     * the sort and by removals.
     */
    private CacheItemInfo itemInfo;
    private RecyclerView recyclerView;
    private CacheDetailAdapter adapter;
    private CheckBox selectAllBox;
    private LoadingViewContainer loadingView;
    private CacheCleaner cleaner;

    @Override
    protected int getLayoutId() {
        return R.layout.clean_deap_cache_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        // The key must match the one CacheAdapter puts in the bundle when it starts this screen.
        this.itemInfo = getIntent().getParcelableExtra("DeapCacheDetailActivity_intent_iteminfo");
        if (this.itemInfo == null) {
            this.itemInfo = CacheAdapter.lastOpened;
        }
        this.cleaner = new CacheCleaner();
        initViews();
    }

    private void initViews() {
        this.titleView = findViewById(R.id.common_linearitemview);
        titleView.setTitleStyle(Typeface.BOLD);
        cleanButton = findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCleanClick(view);
            }
        });
        this.selectAllBox = findViewById(R.id.select_checkbox);
        selectAllBox.setOnCheckedChangeListener(this);
        // bindHeader needs titleView from above, and the adapter built next calls refreshSummary,
        // which uses cleanButton and selectAllBox, so both must already be found by this point.
        bindHeader();
        recyclerView = findViewById(R.id.recycler_view);
        this.adapter = new CacheDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        setPageTitle(itemInfo.label);
    }

    void onCleanClick(View view) {
        startClean();
    }

    private void bindHeader() {
        this.titleView.setValue(SizeFormatter.formatSize(this, itemInfo.size));
        this.titleView.setHeaderStyle(true);
        // Example: a group labelled Videos with 3 children gets the title "Videos (3" followed by
        // the count unit string and ")".
        this.titleView.setTitle(this.itemInfo.label + " (" + this.itemInfo.children.size() + getString(R.string.common_count_unit) + ")");
        ViewUtils.invalidateView(this.titleView);
    }

    class CacheDetailAdapter extends RecyclerView.Adapter implements LinearItemView.OnCustomViewClickListener<Boolean>, LinearItemView.OnItemClickListener {
        private Context context;
        private LayoutInflater inflater;
        private List<CacheItemInfo> items;

        CacheDetailAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // The adapter shares the group's children list instead of building its own, so the
            // sort and later removals also change itemInfo.children, and with it the count shown
            // in the header.
            this.items = DeapCacheDetailActivity.this.itemInfo.children;
            Collections.sort(this.items, ComparatorFactory.create());
            refreshSummary();
        }

        @Override
        public void onItemClick(LinearItemView currentItem) {
            // The tag is the CacheItemInfo that bindItem stored on this row.
            CacheItemInfo itemInfo = (CacheItemInfo) currentItem.getTag();
            // Any failure, such as no installed app able to open the type, is printed and
            // otherwise ignored.
            try {
                File file = new File(itemInfo.filePath);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String type = MimeTypes.getMimeType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                DeapCacheDetailActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called after a clean with the list from getCheckedItems; since that is a separate list,
         * removing from items inside this loop does not disturb the iteration. Each removed size
         * comes off the group total, e.g. a 500 MB group losing items of 120 MB and 80 MB shows
         * 300 MB.
         */
        private void removeItems(List<CacheItemInfo> removedItems) {
            for (CacheItemInfo itemInfo : removedItems) {
                // Event 11 carries the item id to CacheAdapter.onEvent, which removes that id from
                // its own group tree and recomputes the group sizes.
                EventBus.getInstance().post(11, null, itemInfo.id);
                this.items.remove(itemInfo);
                DeapCacheDetailActivity.this.itemInfo.size -= itemInfo.size;
            }
            refreshSummary();
            DeapCacheDetailActivity.this.bindHeader();
        }

        @Override
        public void onCustomViewClick(LinearItemView currentItem, Boolean value) {
            CacheItemInfo itemInfo = (CacheItemInfo) currentItem.getTag();
            // A row with no tag yet has no item behind it, so the click is ignored.
            if (itemInfo != null) {
                itemInfo.selected = value;
                refreshSummary();
            }
        }

        /**
         * Recounts the selected rows on every call rather than keeping a running total. The last
         * argument is true only when every row is selected and there is at least one row, so an
         * empty list never shows select-all ticked.
         */
        private void refreshSummary() {
            long totalSize = 0;
            int selectedCount = 0;
            for (CacheItemInfo itemInfo : this.items) {
                if (itemInfo.selected) {
                    totalSize += itemInfo.size;
                    selectedCount++;
                }
            }
            // Rebinds all rows so the checkboxes follow changes made by setAllChecked.
            notifyDataSetChanged();
            DeapCacheDetailActivity.this.updateCleanButton(totalSize, selectedCount, selectedCount == this.items.size() && selectedCount != 0);
        }

        private List<CacheItemInfo> getCheckedItems() {
            List<CacheItemInfo> checkedItems = new ArrayList();
            for (CacheItemInfo itemInfo : this.items) {
                if (itemInfo.selected) {
                    checkedItems.add(itemInfo);
                }
            }
            return checkedItems;
        }

        /**
         * Reached from the select-all box; on an empty list nothing changes and refreshSummary
         * unticks the box again.
         */
        private void setAllChecked(boolean checked) {
            for (CacheItemInfo itemInfo : this.items) {
                itemInfo.selected = checked;
            }
            refreshSummary();
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // The row's custom view is a checkbox; its clicks reach onCustomViewClick once
            // bindItem attaches the listener.
            LinearItemView rowView = (LinearItemView) this.inflater.inflate(R.layout.clean_deap_cache_detail_item_layout, null);
            rowView.setCustomViewType(this.context.getResources().getInteger(R.integer.CheckBox));
            rowView.setOnLiearItemClickListener(this);
            return new ItemHolder(rowView);
        }

        public void bindItem(ItemHolder holder, int position) {
            CacheItemInfo info = this.items.get(position);
            holder.rowView.setValue(SizeFormatter.formatSize(this.context, info.size));
            // Detaching the listener first keeps setCustomViewValue from calling onCustomViewClick on
            // a recycled row. The tag still points to that row's previous item until it is
            // replaced below.
            holder.rowView.setOnCustomViewClickListener(null);
            holder.rowView.setCustomViewValue(info.selected);
            holder.rowView.setTitle(info.description);
            holder.rowView.setTag(info);
            holder.rowView.setOnCustomViewClickListener(this);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            LinearItemView rowView;

            public ItemHolder(LinearItemView itemView) {
                super(itemView);
                this.rowView = itemView;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder)holder,position);

        }
    }

    private void updateCleanButton(long itemsSize, int selectedItems, boolean checkAll) {
        boolean enabled = true;
        // The label shows the selected count and their total size in a readable unit.
        this.cleanButton.setText(getString(R.string.clean_more_clean_button, selectedItems, Formatter.formatFileSize(this, itemsSize)));
        // Update the select-all box without triggering its listener
        if (checkAll != this.selectAllBox.isChecked()) {
            this.selectAllBox.setOnCheckedChangeListener(null);
            this.selectAllBox.setChecked(checkAll);
            this.selectAllBox.setOnCheckedChangeListener(this);
        }
        // The button follows the selected byte total, not the count: two selected items of 0 bytes
        // still leave it disabled.
        if (itemsSize == 0) {
            enabled = false;
        }
        this.cleanButton.setEnabled(enabled);
        // Select-all stays usable only while the group still has children.
        this.selectAllBox.setEnabled(this.itemInfo.hasChildren());
    }

    private void startClean() {
        // The selection is captured as a new list now, so onFinish removes exactly the items
        // handed to the cleaner.
        final List<CacheItemInfo> checkedItems = this.adapter.getCheckedItems();
        this.cleaner.clean(new BackgroundTask<CacheItemInfo>() {
            @Override
            public void onFinish() {
                // The list update, header refresh and hiding of the overlay all wait for the
                // cleaner to report completion.
                super.onFinish();
                DeapCacheDetailActivity.this.adapter.removeItems(checkedItems);
                DeapCacheDetailActivity.this.hideLoading();
            }
        }, checkedItems);
        // The loading overlay is created once, filling the content frame, and
        // is reused on later cleans.
        if (this.loadingView == null) {
            this.loadingView = new LoadingViewContainer(this);
            ((FrameLayout) findViewById(android.R.id.content)).addView(this.loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Shown once the clean has been started and hidden again from onFinish through
        // hideLoading.
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // loadingView stays null until the first clean, so this guard covers a call before any
        // overlay exists.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Fires only for user changes, because updateCleanButton detaches this listener whenever
        // it sets the box itself.
        this.adapter.setAllChecked(isChecked);
    }
}
