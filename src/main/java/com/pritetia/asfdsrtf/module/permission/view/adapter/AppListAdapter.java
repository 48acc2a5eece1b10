package com.pritetia.asfdsrtf.module.permission.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.permission.contract.PermissionContract;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;

import java.util.Collections;
import java.util.List;

/**
 * Lists apps with their op counts. Selecting one reports its package name to the view.
 */
public class AppListAdapter extends RecyclerView.Adapter implements LinearItemView.OnItemClickListener, ItemsConsumer<AppPermission> {
    private List<AppPermission> items = Collections.emptyList();

    private Context context;

    private PermissionContract.PermissionView listener;

    public AppListAdapter(PermissionContract.PermissionView listener) {
        // The context is taken once, here, and is used later for inflating rows and formatting
        // strings.
        this.context = listener.getContext();
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(context)
                .inflate(R.layout.common_linearitemview_layout, null);
        // Rows use the More view type, unlike the op adapters, which use None.
        view.setCustomViewType(context.getResources().getInteger(R.integer.More));
        view.setOnLiearItemClickListener(this);

        return new AppHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppHolder h = (AppHolder) holder;
        AppPermission appPermission = items.get(position);
        LinearItemView view = h.itemView;
        view.setTitle(appPermission.getLabel());
        view.setDrawable(appPermission.getIcon());
        // Formats the total op count and the count not allowed. For example, 12 ops with 3 not
        // allowed passes 12 and 3.
        view.setDesc(context.getString(R.string.permission_by_app_item_desc, appPermission.getOpCount(), appPermission.getDisableOpCount()));
        view.setTag(appPermission);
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
            AppPermission app = (AppPermission) obj;
            listener.onAppSelected(app.getPkgName());
        }
    }

    @Override
    public void setItems(List<AppPermission> items) {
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
    static class AppHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;

        private AppHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
