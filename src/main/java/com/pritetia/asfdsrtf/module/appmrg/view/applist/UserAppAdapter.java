/*
 * Shows user apps in a RecyclerView with one checkbox per row and reports counts and sizes to the
 * AppManagerView. setApps keeps the caller's list, rows bind straight to it, and sort reorders
 * that same list in place. A row click flips the item's selected flag, updates its checkbox and
 * recomputes the summary, which also redraws every row.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppManagerContract;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists user apps with one checkbox each. The selected state lives on AppMgrItem itself, so it
 * survives rebinding and re-sorting.
 */
public class UserAppAdapter extends RecyclerView.Adapter<UserAppAdapter.UserAppViewHolder>
        implements AppListView, LinearItemView.OnItemClickListener {

    /**
     * After setApps this is the caller's own list, and every row index and every sort uses it
     * directly.
     */
    private List<AppMgrItem> apps = Collections.emptyList();
    private Context context;
    private AppManagerContract.AppManagerView summary;

    public UserAppAdapter(AppManagerContract.AppManagerView summary) {
        context = summary.getContext();
        this.summary = summary;
    }

    @Override
    public UserAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView rootLayout = (LinearItemView)(LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null));
        // Rows of the CheckBox type report whole-row clicks through onItemClick, registered on the
        // next line.
        rootLayout.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox));
        rootLayout.setOnLiearItemClickListener(this);
        return new UserAppViewHolder(rootLayout);
    }

    @Override
    public void onBindViewHolder(UserAppViewHolder holder, int position) {
        AppMgrItem info = apps.get(position);
        LinearItemView rootLayout = holder.itemView;
        rootLayout.setTitle(info.getAppName());
        rootLayout.setDrawable(info.getIcon());
        rootLayout.setValue(SizeFormatter.formatSize(context, info.getPkgSize()));
        rootLayout.setCustomViewValue(info.isSelected()); // 用于显示是否选中
        rootLayout.setTag(info);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void setApps(Collection<AppMgrItem> infos) {
        if (infos != null) {
            // The collection must be a List because it is cast. It is not copied, so sort reorders
            // the caller's list.
            apps = (List<AppMgrItem>) infos;
        } else {
            // infos为null时，只将getItemCount()置为0
            apps = Collections.emptyList();
        }
        refreshSummary();
    }

    @Override
    public void sort(int menuId) {
        Logger.log("UserAppAdapter", "id=" + menuId);
        // Any menuId other than 102 or 103 keeps the order but still redraws the list. Selection
        // flags live on the items, so they move with them.
        switch (menuId) {
            case 102: // 按大小排序
                Collections.sort(apps, UserAppSizeComparator.getInstance());
                break;
            case 103: // 按名称排序
                Collections.sort(apps, UserAppNameComparator.getInstance());
                break;
            default:
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(LinearItemView target) {
        AppMgrItem info = (AppMgrItem) target.getTag();
        // A missing tag skips the toggle, but the summary is still recomputed.
        if (info != null) {
            info.setSelected(!info.isSelected());
            target.setCustomViewValue(info.isSelected());
        }
        // refreshSummary calls notifyDataSetChanged and rebinds every row, even though the clicked
        // checkbox was already set directly.
        refreshSummary();
    }

    private void refreshSummary() {
        // Unlike the system list, totalSize here includes selected apps. Example: sizes 4 and 6
        // with 6 selected give showSize(2, 10) and showButtonText(1, 6).
        long totalSize = 0;
        long selectedSize = 0;
        int counts = 0;
        // Entries are used with no null check, so the list must not hold null items.
        for (AppMgrItem info : apps) {
            if (info.isSelected()) {
                selectedSize += info.getPkgSize();
                counts ++;
            }
            totalSize += info.getPkgSize();
        }
        summary.showSize(apps.size(), totalSize);
        summary.showButtonText(counts, selectedSize);
        notifyDataSetChanged();
    }

    /**
     * itemView is redeclared as LinearItemView so onBindViewHolder needs no cast.
     */
    static class UserAppViewHolder extends RecyclerView.ViewHolder {
        com.pritetia.asfdsrtf.module.common.view.common.LinearItemView itemView;
        private UserAppViewHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
