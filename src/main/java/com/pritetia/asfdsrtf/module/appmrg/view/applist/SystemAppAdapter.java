/*
 * Shows the system apps that are not frozen in a RecyclerView, with an uninstall button on each
 * row, and keeps a size summary in the AppManagerView it is given. setApps stores the full list
 * and copies the unfrozen entries into shownApps, which is what rows bind to and what sort
 * reorders. A button click first runs a root probe through the shared RootChecker, and only a
 * successful result opens a confirmation dialog. That dialog's positive button calls back into
 * confirmUninstall through UninstallClickListener. confirmUninstall runs pm disable-user for the
 * package and, on success, marks the app frozen, records it in CommonConfigManager, posts an event
 * and refreshes the summary.
 */
package com.pritetia.asfdsrtf.module.appmrg.view.applist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppManagerContract;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.root.RootChecker;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.setting.AppRater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SystemAppAdapter extends RecyclerView.Adapter<SystemAppAdapter.SystemAppViewHolder>
        implements AppListView, LinearItemView.OnCustomViewClickListener {

    private List<AppMgrItem> apps = Collections.emptyList(); // apps包含被冻结的应用
    private List<AppMgrItem> shownApps = new ArrayList<>(); // shownApps仅仅包含"未被冻结的应用"
    private Context context;
    private AppManagerContract.AppManagerView summary;
    /**
     * One RootChecker serves both the root probe on a button click and the real disable command
     * after confirmation.
     */
    private RootChecker rootExecutor;
    /**
     * Built once in the constructor and reused by every confirmation dialog.
     */
    private CharSequence warningText;

    public SystemAppAdapter(AppManagerContract.AppManagerView summary) {
        context = summary.getContext();
        this.summary = summary;
        this.rootExecutor = new RootChecker();

        buildWarningText();
    }

    @Override
    public SystemAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row reports clicks to this adapter. onBindViewHolder stores the AppMgrItem as the
        // row tag so the click can find its app.
        LinearItemView rootLayout = (LinearItemView)(LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null));
        // The custom view is set to the Button type, so a click on it reaches onCustomViewClick
        // rather than a whole-row click handler.
        rootLayout.setCustomViewType(context.getResources().getInteger(R.integer.Button));
        rootLayout.setCustomViewValue(context.getResources().getString(R.string.common_uninstall));
        rootLayout.setOnCustomViewClickListener(this);
        return new SystemAppViewHolder(rootLayout);
    }

    @Override
    public void onBindViewHolder(SystemAppViewHolder holder, int position) {
        // Rows index shownApps, not apps, so a frozen app never gets a row.
        AppMgrItem info = shownApps.get(position);
        LinearItemView rootLayout = holder.itemView;
        rootLayout.setTitle(info.getAppName());
        rootLayout.setDrawable(info.getIcon());
        rootLayout.setValue(SizeFormatter.formatSize(context, info.getPkgSize()));
        rootLayout.setTag(info);
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

    @Override
    public void setApps(Collection<AppMgrItem> allInfos) {
        if (allInfos != null) {
            // The collection must be a List because it is cast. The adapter keeps the caller's
            // list itself, so freeze flags set later by uninstallApp are seen in apps.
            apps = (List<AppMgrItem>) allInfos;
        } else {
            // allInfos为null时，只将getItemCount()置为0
            apps = Collections.emptyList();
        }
        Logger.log("SystemAppAdapter", "");
        // shownApps is cleared and refilled in the order of apps, so any earlier sort is lost each
        // time setApps runs.
        shownApps.clear();
        for (AppMgrItem info : apps) {
            if (info != null && !info.isFreezed()) {
                // 只显示未被冻结的systemapp
                shownApps.add(info);
            } else {
                Logger.log("SystemAppAdapter", "freezed info=" + info);
            }
        }
        // refreshSummary also calls notifyDataSetChanged, so no separate notify is needed here.
        refreshSummary();
    }

    @Override
    public void sort(int menuId) {
        // Only shownApps is reordered and apps keeps its order. Any other menuId leaves the order
        // as it is but still redraws the list.
        switch (menuId) {
            case 102: // 按大小排序
                Collections.sort(shownApps, SystemAppSizeComparator.getInstance());
                break;
            case 103: // 按名称排序
                Collections.sort(shownApps, SystemAppNameComparator.getInstance());
                break;
            default:
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCustomViewClick(LinearItemView item, Object obj) {
        // The tag is the AppMgrItem bound in onBindViewHolder. It is final so the anonymous
        // callback can use it.
        final AppMgrItem info = (AppMgrItem)item.getTag();

        BackgroundTask callback = new BackgroundTask() {

            @Override
            public void onResult(Object obj) {
                onRootResult((RootChecker.RootResult) obj);
            }

            public void onRootResult(RootChecker.RootResult result) {
                // A null commandResult or a negative exit code ends the flow here, with no dialog
                // and no message from this method.
                if (result.commandResult != null && result.commandResult.exitCode >= 0) {
                    Logger.log("SystemAppAdapter", "get root access success");
                    // 此时已经授权成功
                    showConfirmDialog(info);
                }
            }
        };
        // 准备执行: 先在root模式下执行一个任意命名，看是否真的获取到了Root权限
        rootExecutor.execute(callback, RootChecker.RootDialogBuilder.create(context)
                .setCommand("")
                .setMessage(R.string.appmrg_uninstall_systemapp_noroot_message));
    }

    private String uninstallCommand(AppMgrItem info) {
        // pm disable-user turns the package off for the user. uninstallApp matches this by
        // flagging the item frozen while keeping it in apps.
        return "pm disable-user " + info.getPkgName();
    }

    private void uninstallApp(AppMgrItem info) {
        // The item stays in apps with its frozen flag set, so refreshSummary moves its size from
        // the shown total to the frozen total. For example, with shown sizes 3 and 2 and nothing
        // frozen, freezing the 3 gives showButtonText(1, 3) and showSize(1, 2).
        info.setFreezed(true);
        Logger.log("SystemAppAdapter", " info=" + info.toString());
        CommonConfigManager.getInstance().addFreezedApp(info.getPkgName());
        EventBus.getInstance().post(7, info.getPkgName(), true);
        // Removes the same object that was bound to the row, so its row disappears on the refresh
        // that follows.
        shownApps.remove(info);
        refreshSummary();
    }

    private void refreshSummary() {
        Logger.log("SystemAppAdapter", "");
        // Frozen apps feed showButtonText and the rest feed showSize. Example: sizes 5 (frozen), 3 and 2
        // give showButtonText(1, 5) and showSize(2, 5).
        long totalSize = 0;
        long freezedSize = 0;

        int freezedCounts = 0;
        for (AppMgrItem info : apps) {
            // apps may hold null entries, which setApps also skips.
            if (info == null)
                continue;
            if (info.isFreezed()) {
                freezedSize += info.getPkgSize();
                freezedCounts++;
            } else {
                totalSize += info.getPkgSize();
            }
        }
        summary.showButtonText(freezedCounts, freezedSize);
        summary.showSize(shownApps.size(), totalSize);
        notifyDataSetChanged();
    }

    private CommonDialog showConfirmDialog(AppMgrItem info) {
        // The dialog is not cancelable, so the user must press Cancel, which does nothing, or
        // Uninstall, which goes through UninstallClickListener to confirmUninstall.
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setTitle(info.getAppName())
                .setMessage(warningText)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_uninstall, UninstallClickListener.create(this, info))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    private void buildWarningText() {
        String label = context.getString(R.string.appmrg_restore);
        String message = context.getString(R.string.appmrg_type_system_dialog_msg_warn,
                label);
        // Only the first occurrence of the label inside the formatted message is colored red. The
        // end is the start plus the label length, so a 4-character label found at 10 spans 10 to
        // 14.
        int start = message.indexOf(label);
        int end = start + label.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_red)),
                start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningText = ssb;
    }

    /**
     * This method is package-private so UninstallClickListener can call it. It runs the real
     * disable command as root.
     */
    void confirmUninstall(final AppMgrItem info, DialogInterface dialog, int which) {

        BackgroundTask callback = new BackgroundTask() {

            @Override
            public void onResult(Object obj) {
                onRootResult((RootChecker.RootResult) obj);
            }

            public void onRootResult(RootChecker.RootResult result) {
                Logger.log("SystemAppAdapter", " current thread=" + Thread.currentThread().getName());
                // Only a non-null commandResult with an exit code of 0 or more counts as success.
                // The rating dialog is then shown before the item is frozen.
                if (result.commandResult != null && result.commandResult.exitCode >= 0) {
                    Logger.log("SystemAppAdapter", " execute success: " + result.cmd);
                    // This cast requires the Context taken from summary in the constructor to be
                    // an Activity.
                    AppRater.showScoreDialog((Activity) context);
                    uninstallApp(info);
                }
            }
        };
        // 准备执行: 真正的卸载命令
        rootExecutor.execute(callback, RootChecker.RootDialogBuilder.create(context)
                .setCommand(uninstallCommand(info))
                .setMessage(R.string.appmrg_uninstall_systemapp_noroot_message));
    }

    /**
     * itemView is redeclared with the LinearItemView type so binding needs no cast. It hides the
     * field of the same name in RecyclerView.ViewHolder.
     */
    static class SystemAppViewHolder extends RecyclerView.ViewHolder {
        com.pritetia.asfdsrtf.module.common.view.common.LinearItemView itemView;

        private SystemAppViewHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
