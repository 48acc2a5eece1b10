/*
 * Hosts two swipeable lists in a ViewPager tied to a TabLayout: the apps from
 * PermissionModel.getApps and the op groups from getOpGroups, each in a RecyclerView built in
 * code. The adapters are created once in onCreate and refilled by loadData on every onResume.
 * Until the model reports itself initialized, loadData reposts itself to queue 0 every 300 ms
 * through the single loadTask runnable. onDestroy cancels that runnable and unregisters from the
 * model. Selections come back through PermissionContract.PermissionView and open OpsDetailActivity
 * with either a package name or an op number.
 */
package com.pritetia.asfdsrtf.module.permission.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.permission.contract.PermissionContract;
import com.pritetia.asfdsrtf.module.permission.model.PermissionModel;
import com.pritetia.asfdsrtf.module.permission.view.adapter.AppListAdapter;
import com.pritetia.asfdsrtf.module.permission.view.adapter.GroupListAdapter;

/**
 * The permission manager: two tabs, the apps with their op counts and the ops with their package
 * counts. Selecting one opens OpsDetailActivity for it. The lists are read again on every resume,
 * so the counts follow the changes made in the details.
 */
public class PermissionActivity extends BaseActivity implements PermissionContract.PermissionView {

    private AppListAdapter appListAdapter;
    private GroupListAdapter groupListAdapter;
    /**
     * One shared Runnable instance, so ThreadUtils.remove in onDestroy can cancel the exact task
     * loadData posted; a fresh lambda on each post could not be matched for removal.
     */
    private final Runnable loadTask = this::loadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionModel.getInstance().register(this);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        appListAdapter = new AppListAdapter(this);
        groupListAdapter = new GroupListAdapter(this);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Titles and pages are matched by array index, so the app list is tab 0 and the op list is
        // tab 1.
        viewPager.setAdapter(new ListPagerAdapter(
                new String[]{getString(R.string.permission_by_app), getString(R.string.permission_by_op)},
                new View[]{createList(appListAdapter), createList(groupListAdapter)}));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Builds each page in code rather than inflating it; LinearLayoutManager defaults to a
     * vertical list.
     */
    private RecyclerView createList(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Checked first so the model getters never block queue 0; retried until the model has loaded.
        if (PermissionModel.getInstance().isInitialized()) {
            appListAdapter.setItems(PermissionModel.getInstance().getApps());
            groupListAdapter.setItems(PermissionModel.getInstance().getOpGroups());
        } else {
            // Example: if the model becomes ready 700 ms after resume, checks run at 0, 300 and
            // 600 ms, and the lists fill on the check at about 900 ms.
            ThreadUtils.postDelayed(0, loadTask, 300L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed before unregistering, so a pending retry cannot refill the adapters of a
        // destroyed activity.
        ThreadUtils.remove(0, loadTask);
        PermissionModel.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appmrg_activity_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.permission_title);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAppSelected(String pkgName) {
        startActivity(new Intent(this, OpsDetailActivity.class).putExtra(OpsDetailActivity.EXTRA_PKG_NAME, pkgName));
    }

    @Override
    public void onGroupSelected(int op) {
        startActivity(new Intent(this, OpsDetailActivity.class).putExtra(OpsDetailActivity.EXTRA_OP, op));
    }

    /**
     * Serves the two lists as the pages, with the titles of the same index.
     */
    private static class ListPagerAdapter extends PagerAdapter {
        private final String[] titles;
        private final View[] pages;

        private ListPagerAdapter(String[] titles, View[] pages) {
            this.titles = titles;
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is created once and reused, so this only attaches it and destroyItem
            // only detaches it; the view itself is returned as the page key.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key from instantiateItem is the page view itself, so an identity check is the
            // whole test.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
