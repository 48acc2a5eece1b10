package com.pritetia.asfdsrtf.module.permission.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.permission.contract.PermissionContract;
import com.pritetia.asfdsrtf.module.permission.model.app.OpGroup;

import java.util.Collections;
import java.util.List;

/**
 * Lists op groups. Selecting one reports the group's op to the view.
 */
public class GroupListAdapter extends RecyclerView.Adapter implements LinearItemView.OnItemClickListener, ItemsConsumer<OpGroup> {
    private List<OpGroup> items = Collections.emptyList();

    private Context context;

    private PermissionContract.PermissionView listener;

    public GroupListAdapter(PermissionContract.PermissionView listener) {
        this.context = listener.getContext();
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(context)
                .inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(context.getResources().getInteger(R.integer.More));
        view.setOnLiearItemClickListener(this);

        return new GroupHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHolder h = (GroupHolder) holder;
        OpGroup opGroup = items.get(position);
        LinearItemView view = h.itemView;
        view.setTitle(opGroup.getLabel());
        // Formats the package count and the number of packages not allowed. For example, 4
        // packages with 1 not allowed passes 4 and 1.
        view.setDesc(context.getString(R.string.permission_by_ops_item_desc, opGroup.getPkgNames().size(), opGroup.countChanged()));
        // The second description line shows the op's description.
        view.setDesc2(opGroup.getDesc());
        view.setTag(opGroup);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(LinearItemView view) {
        Object obj = view.getTag();
        // A view that has not been bound yet has no tag, and a click on it is ignored.
        if (obj != null) {
            OpGroup group = (OpGroup) obj;
            listener.onGroupSelected(group.getOp());
        }
    }

    @Override
    public void setItems(List<OpGroup> items) {
        // The list is kept as given, not copied; null shows an empty list. Every row is redrawn
        // afterwards.
        if (items != null) {
            this.items = items;
        } else {
            this.items = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;

        private GroupHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
