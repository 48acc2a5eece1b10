/*
 * Feeds the top-level list of cache groups, one row per group with a size and title row above a
 * clean row, and opens a detail screen when a clean row is tapped. reloadItems builds an extra
 * installed-app group from AppInfoManager and puts it first before the list is shown. The adapter
 * listens to app changes, to shrink that group when an app is removed, and to event 11, posted by
 * DeapCacheDetailActivity for each deleted item, to drop that item by id and recompute the other
 * groups. release undoes both registrations made in the constructor and clears lastOpened.
 */
package com.pritetia.asfdsrtf.module.clean.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.appmrg.view.AppManagerActivity;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.clean.contract.CleanContract;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.view.DeapCacheDetailActivity;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CacheAdapter extends RecyclerView.Adapter implements AppInfoListener, EventBus.EventListener<Void, Integer>, LinearItemView.OnItemClickListener {
    private LayoutInflater inflater;
    /**
     * Empty until addFirst replaces it, so getItemCount is 0 before then.
     */
    private List<CacheItemInfo> items = Collections.emptyList();
    private Context context;
    // Item last opened in the detail screen, used there when the intent carries none
    public static CacheItemInfo lastOpened;
    private CleanContract.CleanView host;
    /**
     * Number of apps counted in the installed-app group label; it drops by one per removed app.
     */
    private int appCount;

    @Override
    public void onAdded(Object app) {
        handleAppAdded((AppInfo) app);
    }

    @Override
    public void onRemoved(Object app) {
        scheduleAppRemoval((AppInfo) app);
    }

    @Override
    public void onUpdated(Object app) {
        handleAppUpdated((AppInfo) app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CacheGroupHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent,viewType);
    }

    public CacheAdapter(CleanContract.CleanView host) {
        this.host = host;
        this.context = host.getContext();
        this.inflater = LayoutInflater.from(this.context);
        AppInfoManager.getInstance().addListener(this);
        EventBus.getInstance().register(11, this);
    }

    public void reloadItems(final List<CacheItemInfo> items) {
        // The app scan is posted through ThreadUtils with id 2, and the list swap in addFirst is
        // posted with id 0.
        ThreadUtils.post(2, new Runnable() {
            @Override
            public void run() {
                addAppCacheItem(items);
            }
        });
    }

    void addAppCacheItem(final List<CacheItemInfo> items) {
        List<AppInfo> infos = AppInfoManager.getInstance().getAllAppInfos();
        // Example: three apps of 10, 20 and 30 MB give a 60 MB group whose label is built with the
        // count 3.
        this.appCount = infos.size();
        long size = 0;
        for (AppInfo app : infos) {
            size += app.getPkgSize();
        }
        final CacheItemInfo info = new CacheItemInfo(CleanTypes.CacheType.INSTALLED_APP_CACHE);
        info.size = size;
        info.description = CacheItemInfo.buildLabel(info, this.appCount);
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                addFirst(items, info);
            }
        });
    }

    void addFirst(List<CacheItemInfo> items, CacheItemInfo info) {
        // Inserts into the caller's list itself, which must therefore accept additions, and then
        // adopts that list as the adapter's data.
        items.add(0, info);
        this.items = items;
        notifyDataSetChanged();
    }

    public CacheGroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.clean_deap_item_layout, null);
        LinearItemView titleView = view.findViewById(R.id.title_itemview);
        LinearItemView descView = view.findViewById(R.id.desc_itemview);
        // Only descView is wired to onItemClick, and bindHolder tags it with the row's group.
        descView.setCustomViewValue(this.context.getString(R.string.common_clean));
        descView.setOnLiearItemClickListener(this);
        return new CacheGroupHolder(view, titleView, descView);
    }

    public void bindHolder(CacheGroupHolder holder, int position) {
        CacheItemInfo item = this.items.get(position);
        holder.titleView.setValue(SizeFormatter.formatSize(this.context, item.size));
        holder.titleView.setTitle(item.label);
        holder.descView.setTitle(item.description);
        holder.descView.setDesc(item.name);
        holder.descView.setTag(item);

    }

    @Override
    public int getItemCount() {
        // Logs on every call.
        Logger.log("DeapCleanAdapter", " size=" + this.items.size());
        return this.items.size();
    }

    @Override
    public void onItemClick(LinearItemView currentItem) {
        if (currentItem.getTag() != null) {
            CacheItemInfo item = (CacheItemInfo) currentItem.getTag();
            // The installed-app group opens the app manager, video, audio and big-file groups open
            // the detail screen, and any other type does nothing.
            switch (item.cacheType) {
                case INSTALLED_APP_CACHE:
                    this.context.startActivity(new Intent(this.context, AppManagerActivity.class));
                    return;
                case VEDIO_CACHE:
                case AUDIO_CACHE:
                case BIG_FILE_CACHE:
                    Intent intent = new Intent(this.context, DeapCacheDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeapCacheDetailActivity_intent_iteminfo", item);
                    intent.putExtras(bundle);
                    lastOpened = item;
                    this.context.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Needed when the host is done, because the constructor registered this adapter with both
     * AppInfoManager and EventBus.
     */
    public void release() {
        AppInfoManager.getInstance().removeListener(this);
        lastOpened = null;
        EventBus.getInstance().unregister(11, this);
    }

    public void handleAppAdded(AppInfo app) {
    }

    public void scheduleAppRemoval(final AppInfo app) {
        // Posted with the same ThreadUtils id as addFirst, which also changes the adapter's list.
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                CacheAdapter.this.removeAppFromCache(app);
            }
        });
    }

    /**
     * Changes only the first installed-app group; if none has been inserted yet, the removal is
     * ignored. Example: 30 apps totalling 600 MB minus a 50 MB app gives 550 MB with a label built
     * for 29.
     */
    void removeAppFromCache(AppInfo app) {
        for (CacheItemInfo cacheItem : this.items) {
            if (cacheItem.cacheType == CleanTypes.CacheType.INSTALLED_APP_CACHE) {
                cacheItem.size -= app.getPkgSize();
                cacheItem.description = CacheItemInfo.buildLabel(cacheItem, this.appCount - 1);
                this.appCount--;
                notifyItemChanged(this.items.indexOf(cacheItem));
                return;
            }
        }
    }

    public void handleAppUpdated(AppInfo app) {
    }

    @Override
    public void onEvent(int eventId, Void unused, Integer itemId) {
        // itemId is unboxed here, so the event must carry a non-null id.
        removeById(this.items, itemId.intValue());
        refreshItems();
    }

    private void refreshItems() {
        // Drop groups left without children, then recompute group sizes and titles
        Iterator<CacheItemInfo> mainIterator = this.items.iterator();
        while (mainIterator.hasNext()) {
            CacheItemInfo item = mainIterator.next();
            // The installed-app group is exempt, so it stays even when it has no children.
            if (item.cacheType != CleanTypes.CacheType.INSTALLED_APP_CACHE && !item.hasChildren()) {
                mainIterator.remove();
            }
        }
        for (CacheItemInfo group : this.items) {
            if (group.cacheType != CleanTypes.CacheType.INSTALLED_APP_CACHE) {
                group.size = 0;
                for (CacheItemInfo child : group.children) {
                    // Example: children of 3 MB and 5 MB reset the group to 8 MB, with a label
                    // built for 2 items.
                    group.size += child.size;
                }
                group.description = CacheItemInfo.buildLabel(group, group.children.size());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Searches depth-first, going into each item's children before moving to the next item.
     */
    private boolean removeById(List<CacheItemInfo> items, int id) {
        for (CacheItemInfo item : items) {
            if (item.id == id) {
                items.remove(item);
                // Returning right after the remove ends the for-each before its iterator sees the
                // changed list; only the first match is removed.
                return true;
            }
            if (item.hasChildren() && removeById(item.children, id)) {
                return true;
            }
        }
        return false;
    }

    static class CacheGroupHolder extends RecyclerView.ViewHolder {
        LinearItemView descView;

        LinearItemView titleView;

        public CacheGroupHolder(View itemView, LinearItemView titleView, LinearItemView descView) {
            super(itemView);
            this.titleView = titleView;
            this.descView = descView;
        }
    }
}
