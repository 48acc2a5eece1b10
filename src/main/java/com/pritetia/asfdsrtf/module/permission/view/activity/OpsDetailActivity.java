/*
 * Shows one of two lists and flips an app op's mode when an entry is tapped. With EXTRA_PKG_NAME
 * it lists that package's op entries through OpEntryAdapter; otherwise it reads EXTRA_OP and
 * lists, through AppOpAdapter, the apps in that op's group that hold an entry for it. onCreate
 * registers the activity with PermissionModel and onDestroy unregisters it, so the two must stay
 * paired. onOpItemClick writes the new mode to the system first, then updates the entry, redraws
 * the list and posts event 8.
 */
package com.pritetia.asfdsrtf.module.permission.view.activity;

import android.app.AppOpsManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.permission.model.AbstractPermissionsManager;
import com.pritetia.asfdsrtf.module.permission.model.PermissionModel;
import com.pritetia.asfdsrtf.module.permission.model.PermissionsManager;
import com.pritetia.asfdsrtf.module.permission.model.app.AppPermission;
import com.pritetia.asfdsrtf.module.permission.model.app.OpGroup;
import com.pritetia.asfdsrtf.module.permission.view.adapter.AppOpAdapter;
import com.pritetia.asfdsrtf.module.permission.view.adapter.OpEntryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ops of one package (EXTRA_PKG_NAME), or the packages of one op (EXTRA_OP). Tapping an entry
 * switches its mode between allowed and ignored.
 */
public class OpsDetailActivity extends BaseActivity {
    public static final String EXTRA_PKG_NAME = "pkg_name";
    public static final String EXTRA_OP = "op";

    /**
     * Holds whichever of the two adapters onCreate picked, so onOpItemClick can redraw either kind
     * of list.
     */
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionModel model = PermissionModel.getInstance();
        model.register(this);
        String pkgName = getIntent().getStringExtra(EXTRA_PKG_NAME);
        // The package name wins: if both extras are set, the op extra is never read.
        if (pkgName != null) {
            AppPermission app = model.getApp(pkgName);
            // SparseArray is keyed by op number; valueAt walks it in ascending key order, so the
            // list shows the ops sorted by number.
            SparseArray<AppPermission.OpEntry> ops = app.getOps();
            List<AppPermission.OpEntry> entries = new ArrayList<>(ops.size());
            for (int i = 0; i < ops.size(); i++) {
                entries.add(ops.valueAt(i));
            }
            OpEntryAdapter opEntryAdapter = new OpEntryAdapter(this, pkgName);
            opEntryAdapter.setItems(entries);
            adapter = opEntryAdapter;
            setPageTitle(app.getLabel());
        } else {
            // If neither extra is present, the op falls back to 0.
            int op = getIntent().getIntExtra(EXTRA_OP, 0);
            OpGroup group = model.getOpGroup(op);
            // AppOpAdapter needs every app to hold an entry for the op.
            List<AppPermission> apps = new ArrayList<>();
            for (String name : group.getPkgNames()) {
                AppPermission app = model.getApp(name);
                if (app != null && app.getOps().get(op) != null) {
                    apps.add(app);
                }
            }
            AppOpAdapter appOpAdapter = new AppOpAdapter(this, op);
            appOpAdapter.setItems(apps);
            adapter = appOpAdapter;
            setPageTitle(group.getLabel());
        }
        ((RecyclerView) findViewById(R.id.ops_list)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionModel.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ops_detail_layout;
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    /**
     * Sets the new mode on the system, then shows it and hands it to the model's cache (event 8).
     */
    public void onOpItemClick(String pkgName, AppPermission.OpEntry entry) {
        // Any mode other than allowed becomes allowed, including default or errored modes; only an
        // allowed mode becomes ignored.
        int mode = entry.getMode() == AbstractPermissionsManager.MODE_ALLOWED ? AppOpsManager.MODE_IGNORED
                : AbstractPermissionsManager.MODE_ALLOWED;
        PermissionsManager.getInstance().setOpMode(entry.getOp(), pkgName, mode);
        // Updated only after setOpMode returns, so a system call that throws leaves the shown mode
        // unchanged.
        entry.setMode(mode);
        adapter.notifyDataSetChanged();
        // Posted last, after the local state and the list already show the new mode; listeners get
        // the package name and the changed entry.
        EventBus.getInstance().post(8, pkgName, entry);
    }
}
