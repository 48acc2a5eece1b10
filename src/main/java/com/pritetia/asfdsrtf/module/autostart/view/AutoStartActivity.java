/*
 * Shows the auto-start manager as two swipeable tabs, user apps and system apps, each backed by
 * its own AutoStartFragment. The activity registers itself with the AutostartModel singleton in
 * onCreate and unregisters in onDestroy, so the model stays active for as long as the screen
 * exists. setupTabs builds the titles array and the fragment list in the same order, because the
 * inner pager adapter looks up page titles by position in that array.
 */
package com.pritetia.asfdsrtf.module.autostart.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartModel;

import java.util.ArrayList;
import java.util.List;

public class AutoStartActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled in setupTabs and read by TabPagerAdapter.getPageTitle, so index 0 must stay the user
     * title and index 1 the system title, matching the fragment order.
     */
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutostartModel.getInstance().register(this);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        viewPager = findViewById(R.id.viewpager);
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutostartModel.getInstance().unregister(this);
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tabs);
        titles = new String[]{
                getResources().getString(R.string.appmrg_type_user),
                getResources().getString(R.string.appmrg_type_system)
        };

        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // 1 = user apps, 2 = system apps
        List<Fragment> fragments = new ArrayList<>();
        // Mode 1 selects user apps and mode 2 selects system apps; AutoStartFragment treats any
        // value other than 2 as 1.
        fragments.add(0, AutoStartFragment.newInstance(1));
        fragments.add(1, AutoStartFragment.newInstance(2));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setupWithViewPager repopulates the tabs from the adapter's getPageTitle, so the titles
        // the pager shows are the ones from the titles array.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appmrg_activity_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.autostart_title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    /**
     * Serves the fixed fragment list by position; its count and titles both depend on the list and
     * the titles array having the same length.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        private TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
