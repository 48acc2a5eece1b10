package com.pritetia.asfdsrtf.module.permission.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.permission.model.AbstractPermissionsManager;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;
import com.pritetia.asfdsrtf.module.permission.view.activity.OpsDetailActivity;

import java.util.Collections;
import java.util.List;

/**
 * Lists the apps for one op and sorts them by that op's mode.
 */
public class AppOpAdapter extends RecyclerView.Adapter implements LinearItemView.OnItemClickListener, ItemListView<AppPermission> {
    private List<AppPermission> items = Collections.emptyList();

    private OpsDetailActivity activity;

    /**
     * The op code, used as the key into each app's op SparseArray. Every
     * listed app must hold an entry under it.
     */
    private int op;

    private String enabledText;
    private String disabledText;

    public AppOpAdapter(OpsDetailActivity activity, int op) {
        this.activity = activity;
        this.op = op;

        enabledText = activity.getString(R.string.common_enabled);
        disabledText = activity.getString(R.string.common_disabled);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AppOpHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(activity)
                .inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(activity.getResources().getInteger(R.integer.None));
        view.setOnLiearItemClickListener(this);

        return new AppOpHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppOpHolder h = (AppOpHolder) holder;
        AppPermission appPermission = items.get(position);
        LinearItemView view = h.itemView;
        // Logs every bind, including rebinds while scrolling.
        Logger.log("OpsDetailAdapter", appPermission.toString());
        view.setTitle(appPermission.getLabel());
        view.setDrawable(appPermission.getIcon());
        // Any mode other than MODE_ALLOWED shows as disabled.
        view.setValue(appPermission.getOps().get(op).getMode() == AbstractPermissionsManager.MODE_ALLOWED ? enabledText
                : disabledText);
        view.setTag(appPermission);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(LinearItemView view) {
        Object obj = view.getTag();
        if (obj != null) {
            AppPermission app = (AppPermission) obj;
            // Passes the app's own entry for this op, not a shared one.
            activity.onOpItemClick(app.getPkgName(), app.getOps().get(op));
        }
    }

    @Override
    public void setItems(List<AppPermission> items) {
        if (items != null) {
            this.items = items;
            // Sorts the caller's list in place by ascending mode value of this op. For example,
            // modes 1, 0, 1 become 0, 1, 1.
            Collections.sort(this.items, OpComparator.create(this));
        } else {
            this.items = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    /**
     * The result is negative when o1 has the lower mode. For example, modes 0 and 1 give -1, so o1
     * comes first.
     */
    int compareByOp(AppPermission o1, AppPermission o2) {
        return o1.getOps().get(op).getMode() - o2.getOps().get(op).getMode();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    class AppOpHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;

        public AppOpHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
