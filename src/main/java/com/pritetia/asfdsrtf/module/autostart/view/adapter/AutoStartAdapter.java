/*
 * Binds auto-start entries to switch-style rows and turns a tap on a row into a root-gated toggle.
 * Each row's tag holds its AutostartInfo, so the click handler can find the entry behind the row.
 * When the root check succeeds, the handler flips the entry's enabled flag and updates the shared
 * forbid list in CommonConfigManager. Every change to the list or to a flag recounts the enabled
 * entries, pushes that count to the host fragment's button and redraws the rows.
 */
package com.pritetia.asfdsrtf.module.autostart.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.autostart.view.AutoStartFragment;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.root.RootChecker;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AutoStartAdapter extends RecyclerView.Adapter
        implements LinearItemView.OnItemClickListener {

    private Context context;

    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems has been called.
     */
    private List<AutostartInfo> items = Collections.emptyList();
    private RootChecker rootChecker;

    private AutoStartFragment host;

    public AutoStartAdapter(AutoStartFragment host) {
        // The context is taken from the host when the adapter is built, which happens in
        // onCreateView while the fragment is attached.
        this.context = host.getContext();
        this.host = host;
        this.rootChecker = new RootChecker();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
        LinearItemView linearItemView = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null);
        // Makes each row show a switch, whose on/off state bindItemView sets from the entry's
        // enabled flag.
        linearItemView.setCustomViewType(context.getResources().getInteger(R.integer.Switcher));
        linearItemView.setOnLiearItemClickListener(this);
        return new ItemViewHolder(linearItemView);
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        AutostartInfo autostartInfo = items.get(position);
        holder.itemView.setTitle(autostartInfo.getAppName());
        holder.itemView.setDrawable(autostartInfo.getIcon());
        holder.itemView.setCustomViewValue(autostartInfo.getEnabled());

        // onItemClick reads this tag back, so rows and entries stay matched even after views are
        // recycled.
        holder.itemView.setTag(autostartInfo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The collection is cast to List and kept as it is, so callers must pass a List; null becomes
     * an empty list, and both cases go on to refresh the count and redraw.
     */
    public void setItems(Collection<AutostartInfo> collection) {
        if (collection != null) {
            items = (List<AutostartInfo>) collection;
        } else {
            items = Collections.emptyList();
        }

        refreshOneKeyCount();
    }

    @Override
    public void onItemClick(final LinearItemView itemView) {
        // The toggle runs only if the root check reports a commandResult with an exitCode of at least 0. An
        // entry that was enabled becomes disabled and is added to the forbid list by package name.
        // Re-enabling it removes it from that list, and then the switch and the count are
        // refreshed.
        final AutostartInfo autostartInfo = (AutostartInfo) itemView.getTag();
        if (autostartInfo != null) {
            this.rootChecker.execute(new BackgroundTask() {
                @Override
                public void onResult(Object obj) {
                    handleResult((RootChecker.RootResult) obj);
                }

                public void handleResult(RootChecker.RootResult result) {
                    if (null != result.commandResult && result.commandResult.exitCode >= 0) {
                        boolean state = !autostartInfo.getEnabled();
                        autostartInfo.setEnabled(state);

                        if (state) {
                            CommonConfigManager.getInstance().removeForbitApp(autostartInfo.getPkgName());
                        } else {
                            CommonConfigManager.getInstance().addForbitApp(autostartInfo.getPkgName());
                        }

                        itemView.setCustomViewValue(state);
                        refreshOneKeyCount();
                    }

                }
            }, RootChecker.RootDialogBuilder.create(host.getContext())
                    .setTitle("")
                    .setMessage(R.string.autostart_noroot_message));
        }
    }

    /**
     * Counts only enabled entries; for example, 5 items with 2 enabled passes 2 to the host, and
     * notifyDataSetChanged then redraws every row.
     */
    private void refreshOneKeyCount() {
        int count = 0;
        for (AutostartInfo item : items) {
            if (item.getEnabled()) count++;
        }

        host.updateOneKeyButton(count);
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearItemView itemView;

        private ItemViewHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
