/*
 * Lists apps with a restore and a delete button on each row, driven by a
 * RestoreFreezedAppPresenter that sends data back through the AppItemView callbacks. onCreate
 * builds the RecyclerView and adapter first, so the adapter exists before the presenter starts and
 * can call showItems. The activity also attaches to AppManagerModel and registers as its
 * AppInfoListener, and onDestroy undoes both after stopping the presenter. Button taps go from the
 * adapter to the presenter, which answers with removeItem to drop a row or showItemDialog to confirm
 * an uninstall. The screen closes itself once its list becomes empty.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppItemContract;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.appmrg.presenter.RestoreFreezedAppPresenter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RestoreFreezedAppActivity extends BaseActivity implements AppItemContract.AppItemView, AppInfoListener {

    private RestoreAppAdapter adapter;
    private RecyclerView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        AppManagerModel.getInstance().attach(this);
        presenter = new RestoreFreezedAppPresenter(this);
        presenter.onStart();
        AppManagerModel.getInstance().addListener(this);
    }

    private void initViews() {
        appList = (RecyclerView) findViewById(R.id.soft_list);
        appList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new RestoreAppAdapter();
        appList.setAdapter(adapter);
    }

    /**
     * Assigned in onCreate; every callback and click handler dereferences it, so none of them may
     * run before onCreate.
     */
    private AppItemContract.AppItemPresenter presenter;

    @Override
    public void onAdded(Object obj) {
        // The contract passes a raw Object; anything other than an AppMgrItem throws
        // ClassCastException in these three callbacks.
        onAppAdded((AppMgrItem) obj);
    }

    @Override
    public void onRemoved(Object obj) {
        onAppRemoved((AppMgrItem) obj);
    }

    @Override
    public void onUpdated(Object obj) {
        onAppUpdated((AppMgrItem) obj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is stopped before the listener and model registrations are removed.
        presenter.onStop();
        AppManagerModel.getInstance().removeListener(this);
        AppManagerModel.getInstance().detach(this);
    }


    @Override
    protected String getTitleText() {
        return getString(R.string.appmrg_restore);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_restore_freezed_app_layout;
    }

    @Override
    public void showItems(List<AppMgrItem> items) {
        // An empty list closes the screen, but finish only schedules the close, so the adapter
        // still receives the empty list below.
        if (items.isEmpty()) {
            finish();
        }
        adapter.setApps(items);
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void removeItem(AppMgrItem item) {
        // Removes the given app from the list rather than adding it; the adapter finishes the
        // activity if that leaves the list empty.
        adapter.removeApp(item);
    }

    @Override
    public void showItemDialog(AppMgrItem info, DialogInterface.OnClickListener clickListener) {
        // Titled with the app name; only the uninstall button runs clickListener, while cancel
        // just closes the dialog.
        new CommonDialog.Builder(this)
                .setTitle(info.getAppName())
                .setMessage(R.string.appmrg_restore_uninstall_dialog_message)
                .setPositiveButton(R.string.common_uninstall, clickListener)
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    public void onAppAdded(AppMgrItem appInfo) {

    }

    /**
     * Both onAppRemoved and onAppUpdated ignore their argument and call presenter.onStart again, the
     * same call onCreate makes.
     */
    public void onAppRemoved(AppMgrItem appInfo) {
        presenter.onStart();
    }

    public void onAppUpdated(AppMgrItem appInfo) {
        presenter.onStart();
    }

    /**
     * A single adapter instance listens to both buttons on every row; each button carries its
     * row's AppMgrItem as a tag set at bind time, so onClick finds the app without a position.
     */
    private class RestoreAppAdapter extends RecyclerView.Adapter<RestoreAppAdapter.AppViewHolder>
            implements View.OnClickListener {
        /**
         * Starts as an immutable empty list, so getItemCount returns 0 before setApps is called.
         */
        private List<AppMgrItem> apps = Collections.emptyList();
        private LayoutInflater inflater = LayoutInflater.from(RestoreFreezedAppActivity.this);

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout params from the item XML are not
            // applied.
            LinearItemView itemView = (LinearItemView) inflater.inflate(R.layout.common_linearitemview_layout, null);
            itemView.setCustomViewType(getResources().getInteger(R.integer.None));
            View layout = inflater.inflate(R.layout.appmrg_restore_selector_layout, null);
            TextView delete = (TextView) layout.findViewById(R.id.delete_btn);
            delete.setOnClickListener(this);
            TextView restore = (TextView) layout.findViewById(R.id.restore_btn);
            restore.setOnClickListener(this);
            // The restore and delete pair becomes the custom view inside the LinearItemView.
            itemView.setCustomView(layout, null);
            itemView.setDescSize(DensityUtils.spToPx(13.0F));
            return new AppViewHolder(itemView, restore, delete);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            AppMgrItem appInfo = apps.get(position);
            LinearItemView contentView = holder.contentView;
            contentView.setTitle(appInfo.getAppName());
            contentView.setDrawable(appInfo.getIcon());
            // Tags are rewritten on every bind, so a recycled holder always points at the app it
            // now shows.
            holder.restoreButton.setTag(appInfo);
            holder.deleteButton.setTag(appInfo);
        }

        private void setApps(Collection<AppMgrItem> apps) {
            if (apps != null) {
                // A non-null collection must really be a List because of this cast; it is kept by
                // reference, and removeApp later removes from it, so the caller's list shrinks
                // too.
                this.apps = (List<AppMgrItem>) apps;
            } else {
                this.apps = Collections.emptyList();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onClick(View v) {
            // A button that has never been bound has no tag and is ignored.
            if (v.getTag() == null) {
                return;
            }
            AppMgrItem appInfo = (AppMgrItem) v.getTag();
            // The delete button goes to the presenter's onDeleteClick and the restore button to
            // onRestoreClick.
            switch (v.getId()) {
                case R.id.delete_btn:
                    presenter.onDeleteClick(appInfo);
                    break;
                case R.id.restore_btn:
                    presenter.onRestoreClick(appInfo);
                    break;
            }
        }

        /**
         * Removes by equals, refreshes the whole list, and closes the activity once the last app
         * is gone.
         */
        private void removeApp(AppMgrItem appInfo) {
            apps.remove(appInfo);
            notifyDataSetChanged();
            if (apps.isEmpty()) {
                RestoreFreezedAppActivity.this.finish();
            }
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            LinearItemView contentView;
            TextView restoreButton;
            TextView deleteButton;

            private AppViewHolder(LinearItemView itemView, TextView restoreButton, TextView deleteButton) {
                super(itemView);
                this.contentView = itemView;
                this.restoreButton = restoreButton;
                this.deleteButton = deleteButton;
            }
        }
    }
}
