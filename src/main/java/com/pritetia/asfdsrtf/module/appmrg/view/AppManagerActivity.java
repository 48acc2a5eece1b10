/*
 * Shows two tabbed pages of app lists: user apps and system apps, each an AppManagerFragment built
 * with its type number. onCreate attaches the activity to the shared AppManagerModel singleton,
 * and onDestroy detaches it, so the model holds the activity only while it lives. The titles array
 * is indexed by position by both the TabLayout and the pager adapter, so its order must match the
 * fragments list.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerModel.getInstance().attach(this);
        // The pager must be found before setupTabs, which sets its adapter and links it to the
        // tabs.
        viewPager = ((ViewPager) this.findViewById(R.id.viewpager));
        setupTabs();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManagerModel.getInstance().detach(this);
    }

    private void setupTabs() {
        tabLayout = (TabLayout) this.findViewById(R.id.tabs);

        titles = new String[]{
                getResources().getString(R.string.appmrg_type_user),
                getResources().getString(R.string.appmrg_type_system),
        };
        // setupWithViewPager below rebuilds the tab list from the adapter's getPageTitle, so
        // titles must stay filled while the pager is attached.
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // fragment type 1: user apps, 2: system apps
        List<Fragment> fragments = new ArrayList<>();
        // Position 0 gets type 1 (user apps) and position 1 gets type 2 (system apps), in the same
        // order as titles.
        fragments.add(0, AppManagerFragment.newInstance(1));
        fragments.add(1, AppManagerFragment.newInstance(2));

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    protected int getLayoutId() {
        return (R.layout.appmrg_activity_layout);
    }


    @Override
    protected String getTitleText() {
        return getString(R.string.appmrg_title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }


    /**
     * Holds every page fragment in the given list; FragmentPagerAdapter calls getItem only when
     * the FragmentManager has no fragment yet for that position.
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

            // Reads the outer titles array, so only positions 0 and 1 are valid; a third fragment
            // would throw ArrayIndexOutOfBoundsException here.
            return titles[position];
        }

    }

}
