/*
 * Generic screen fragment whose whole view is one layout, chosen by newInstance from a
 * FragmentType; the layout's root is a BaseTrafficView. The fragment forwards its lifecycle calls,
 * back presses and hidden/shown changes to that view. The layout id is kept in a field and in
 * saved state so the view can be inflated again after a restore. The host activity switches
 * screens by hiding and showing these fragments, so onHiddenChanged is how a view learns it has
 * become visible or hidden.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseFragment;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.BaseTrafficView;

public class TrafficFragment extends BaseFragment {
    /**
     * Set only when attached to TrafficMonitorActivity; otherwise it stays null, and null is what
     * the view receives in onCreateView.
     */
    protected NavigateFragmentListener navigateListener;
    /**
     * Assigned in onCreateView; the forwarding methods below use it directly, so they must run
     * after the view has been inflated.
     */
    private TrafficPresenterContract.TrafficView trafficView;
    /**
     * Zero until setLayoutResId or a restore fills it, and inflating id zero throws, so instances
     * are built through newInstance.
     */
    private int layoutResId;
    public TrafficFragment() {
        // A retained instance keeps its fields across configuration changes, so layoutResId
        // carries over; the saved-state key covers recreation from scratch.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        Logger.log("TrafficMonitorActivity", "");
        super.onAttach(context);
        if(context instanceof TrafficMonitorActivity) {
            navigateListener = (NavigateFragmentListener) context;
        }
    }

    /**
     * 处理本Fragment back键事件
     * @return 处理结果
     */
    public boolean handleBackPressed() {
        // True means the view consumed the press, and TrafficMonitorActivity.onBackPressed then
        // skips the default back handling.
        return trafficView.interceptBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("TrafficMonitorActivity", "" );
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 在恢复操作时重建前一次的layout id
        if(null != savedInstanceState) {
            // The key must match the one written in onSaveInstanceState.
            layoutResId = savedInstanceState.getInt("com.pritetia.asfdsrtf.TrafficFragment.RESOURCE_LAYOUT_ID");
        }
        Logger.log("TrafficMonitorActivity", " layoutid=" + layoutResId);
        // The layout's root must be a BaseTrafficView or this cast throws; attachToRoot is false
        // because the fragment manager adds the returned view to the container.
        trafficView = (BaseTrafficView) inflater.inflate(layoutResId, container, false);
        trafficView.setNavigateFragmentListener(navigateListener);
        return (BaseTrafficView) trafficView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("TrafficMonitorActivity", "" );
        // A newly created view counts as shown; later visibility changes arrive through
        // onHiddenChanged.
        trafficView.onShow();
    }

    @Override
    public void onStart() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onStart();
        trafficView.onStart();
    }

    @Override
    public void onStop() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onStop();
        trafficView.onStop();
    }

    @Override
    public void onResume() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onResume();
        trafficView.onResume();
    }

    @Override
    public void onPause() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onPause();
        trafficView.onPause();
    }

    @Override
    public void onDestroyView() {
        Logger.log("TrafficMonitorActivity", "");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onDestroy();
        trafficView.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.log("TrafficMonitorActivity", "");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("TrafficMonitorActivity", " hidden=" + hidden);

        // When navigateToFragment switches screens, the outgoing fragment's view gets onHide and
        // the incoming one gets onShow.
        if( hidden ) {
            trafficView.onHide();
        } else {
            trafficView.onShow();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(null != outState) {
            // Read back in onCreateView when the fragment is recreated.
            outState.putInt("com.pritetia.asfdsrtf.TrafficFragment.RESOURCE_LAYOUT_ID", layoutResId);
        }
        super.onSaveInstanceState(outState);
    }

    private void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public static TrafficFragment newInstance(FragmentType fragmentTag) {
        TrafficFragment fragment = new TrafficFragment();
        // For example, TRAFFIC_DETAIL_FRAGMENT gives a fragment that inflates
        // traffic_detail_layout; any type without a case reaches default and throws.
        switch(fragmentTag) {
            case ROOT_FRAGMENT:
                // 主fragment始终存在
                Logger.log("TrafficFragment", "showFragmentTag = ROOT_FRAGMENT");
                fragment.setLayoutResId(R.layout.traffic_monitor_layout);
                break;
            case PKG_SETTING_FRAGMENT:
                fragment.setLayoutResId(R.layout.traffic_package_setting_view);
                break;
            case AUTOSAVE_SETTING_FRAGMENT:
                fragment.setLayoutResId(R.layout.traffic_setting_layout);
                break;
            case TRAFFIC_DETAIL_FRAGMENT:
                fragment.setLayoutResId(R.layout.traffic_detail_layout);
                break;
            default:
                throw new IllegalArgumentException("未定义的TrafficFragmentTag tag=" + fragmentTag.name());
        }
        return fragment;
    }
}
