/*
 * Shows one package's op entries as rows, each with a title, a description and an enabled or
 * disabled value. setItems stores the list and redraws. Each bound row keeps its entry as the view
 * tag. A click reads the tag back and passes the package name with that entry to the activity.
 */
package com.pritetia.asfdsrtf.module.permission.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.permission.model.AbstractPermissionsManager;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission.OpEntry;
import com.pritetia.asfdsrtf.module.permission.view.activity.OpsDetailActivity;

import java.util.Collections;
import java.util.List;

/**
 * Every entry in the list belongs to the single package given to the constructor.
 */
public class OpEntryAdapter extends RecyclerView.Adapter implements LinearItemView.OnItemClickListener, ItemListView<OpEntry> {
    private List<OpEntry> items = Collections.emptyList();

    private OpsDetailActivity activity;

    /**
     * Sent with each clicked entry, since an OpEntry holds no package name.
     */
    private String pkgName;

    /**
     * Resolved once in the constructor, so binding a row does no resource lookup.
     */
    private String enabledText;
    private String disabledText;

    public OpEntryAdapter(OpsDetailActivity activity, String pkgName) {
        this.activity = activity;
        this.pkgName = pkgName;

        enabledText = activity.getString(R.string.common_enabled);
        disabledText = activity.getString(R.string.common_disabled);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OpHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the RecyclerView.
        LinearItemView view = (LinearItemView) LayoutInflater.from(activity)
                .inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(activity.getResources().getInteger(R.integer.None));
        view.setOnLiearItemClickListener(this);

        return new OpHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OpHolder h = (OpHolder) holder;
        OpEntry op = items.get(position);
        LinearItemView view = h.itemView;
        view.setTitle(op.getLabel());
        view.setDesc(op.getDesc());
        // The mode is unboxed for the compare and must be non-null. Any mode other than
        // MODE_ALLOWED shows the disabled text.
        view.setValue(op.getMode() == AbstractPermissionsManager.MODE_ALLOWED ? enabledText
                : disabledText);
        // The tag ties the row to its entry, so a click can find the entry without a position
        // lookup.
        view.setTag(op);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(LinearItemView view) {
        Object obj = view.getTag();
        // The tag stays null until the view is first bound, so a click before binding does
        // nothing.
        if (obj != null) {
            OpEntry op = (OpEntry) obj;
            // Passes the same entry object held in the list. A mode changed on it shows up on the
            // next bind.
            activity.onOpItemClick(pkgName, op);
        }
    }

    @Override
    public void setItems(List<OpEntry> items) {
        // Keeps the caller's list by reference, without copying it. A null list becomes an empty
        // list, so getItemCount returns 0.
        if (items != null) {
            this.items = items;
        } else {
            this.items = Collections.emptyList();
        }
        // Redraws every row, because no finer change information is kept.
        notifyDataSetChanged();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    class OpHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;

        public OpHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
