/*
 * Single host activity for the traffic screens. Each FragmentType is a TrafficFragment added to
 * one container, tagged with its enum name, and screens are switched by hiding the current one and
 * showing the target, so earlier screens stay alive. The current tag lives in a field and is saved
 * as an ordinal across recreation, and the tag being left is written to AppSettings on each
 * switch. Back presses go to the visible fragment first. The activity also starts runtime
 * permission requests, shows the rationale dialog on demand, and posts each grant or denial to the
 * EventBus.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.dispatch.EventBus;
import com.pritetia.asfdsrtf.module.common.permission.PermissionAction;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.common.view.common.RationaleDialogHelper;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.guide.GuideManager;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.TrafficComponentManager;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.List;

public class TrafficMonitorActivity extends BaseActivity implements NavigateFragmentListener {
    private FragmentManager fragmentManager;            // fragment管理器

    private FragmentType currentFragmentTag;                  // 当前显示的fragment tag
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because initCurrentFragment uses it to add fragments.
        fragmentManager = getSupportFragmentManager();
        // Root is recorded as the previous screen on every creation, including restores.
        saveBeforeFragmentTag(FragmentType.ROOT_FRAGMENT);
        initCurrentFragment(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    @Override
    protected void onResume() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onStop();
    }

    @Override
    protected void onStart() {
        Logger.log("TrafficMonitorActivity", "" );
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.traffic_monitor_activity_layout;
    }

    @Override
    protected void onDestroy() {
        TrafficComponentManager.getInstance().release();
        GuideManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * 初始化当前fragmnet
     * @param savedInstanceState 保存的状态
     */
    private void initCurrentFragment(Bundle savedInstanceState) {
        if(null == savedInstanceState) {
            // The value is -1 when the launching intent has no extra; FragmentType.fromOrdinal
            // decides what that maps to.
            int fragmentIndex = getIntent().getIntExtra("com.pritetia.asfdsrtf.CURRENT_FRAGMENT_TAG", -1);

            currentFragmentTag = FragmentType.fromOrdinal(fragmentIndex);
            Logger.log("TrafficMonitorActivity", "currentFragmentTag = " + currentFragmentTag);
            showInitialFragment(currentFragmentTag);
        } else {
            // On a restore the fragment manager re-adds the saved fragments under their tags, so
            // only the current tag is read back and no transaction is made.
            currentFragmentTag = FragmentType.fromOrdinal(savedInstanceState.getInt("com.pritetia.asfdsrtf.CURRENT_FRAGMENT_TAG"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(null != outState) {
            // Stored as an ordinal under the same key the intent uses, so both paths in
            // initCurrentFragment read it the same way.
            outState.putInt("com.pritetia.asfdsrtf.CURRENT_FRAGMENT_TAG", FragmentType.ordinalOf(currentFragmentTag));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 跳转指定fragment
     *
     * @param fragmentTag fragmentTag
     * @return 跳转结果
     */
    @Override
    public boolean navigateToFragment(FragmentType fragmentTag) {
        // Returns false, with no transaction, when the target is already showing.
        if(currentFragmentTag == fragmentTag) {
            return false;
        }
        // Records the screen being left before currentFragmentTag is overwritten below.
        saveBeforeFragmentTag(currentFragmentTag);
        Logger.log("TrafficMonitorActivity", "showFragmentTag = " + fragmentTag.name());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are found by enum name, the same tag used when adding them. Example: going
        // from ROOT to TRAFFIC_DETAIL first adds a new detail fragment and hides root; going back
        // to ROOT finds root by its tag, hides detail and keeps it for reuse.
        Fragment showFragment = fragmentManager.findFragmentByTag(fragmentTag.name());
        Fragment hideFragment = fragmentManager.findFragmentByTag(currentFragmentTag.name());

        if (showFragment == null) {
            showFragment = TrafficFragment.newInstance(fragmentTag);
            transaction.add(R.id.fragmentContainer, showFragment, fragmentTag.name());
        }
        currentFragmentTag = fragmentTag;

        // Hiding and showing, rather than replacing, keeps both fragments and their views;
        // TrafficFragment.onHiddenChanged turns this into onHide/onShow calls.
        transaction.hide(hideFragment).show(showFragment).commit();
        return true;
    }

    /**
     * 保存切换前的fragment tag
     */
    private void saveBeforeFragmentTag(FragmentType fragmentTag) {
        Logger.log("TrafficMonitorActivity", "beforeTag=" + fragmentTag);
        AppSettings.getInstance().setBeforeFragmentTag(FragmentType.nameOf(fragmentTag));
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag.name());
        // The default back handling runs unless the visible TrafficFragment reports that it
        // consumed the press.
        if( !(null != currentFragment
                && currentFragment instanceof TrafficFragment
                && ((TrafficFragment) currentFragment).handleBackPressed()) ) {

            super.onBackPressed();
        }
    }

    public void requestPermissions(String... permissions) {
        // When a rationale should be shown, the request shows it first (showRationaleDialog)
        // and asks the system only after the user confirms.
        {
            // Request code 200 is what onPermissionsGranted and onPermissionsDenied filter on, and
            // this activity receives the results.
            PermissionUtils.newRequest(this)
                    .setRequestCode(200)
                    .setPermissions(permissions)
                    .setCallback(this)
                    .setRationaleHandler(RationaleDialogListener.create(this))
                    .request();
        }
    }

    /**
     * 显示权限请求对话框
     *
     * @param requestCode 请求码
     * @param callback 权限回调对象
     */
    void showRationaleDialog(int requestCode, PermissionAction callback) {

        // Confirm triggers callback.onRequest and cancel triggers callback.onCheck; both buttons
        // dismiss the dialog.
        RationaleDialogHelper.show(
                this,
                ConfirmClickListener.create(callback),
                CancelClickListener.create(callback));
    }

    /**
     * 显示默认的fragment
     * @param fragmentTag fragment tag
     */
    private void showInitialFragment(FragmentType fragmentTag) {

        Logger.log("TrafficMonitorActivity", "showFragmentTag = " + fragmentTag.name());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Root is always added, so it exists under any starting screen; a non-root start also adds
        // the target and hides root in the same transaction.
        TrafficFragment rootFragment = TrafficFragment.newInstance(FragmentType.ROOT_FRAGMENT);
        transaction.add(R.id.fragmentContainer, rootFragment, FragmentType.ROOT_FRAGMENT.name());

        if(fragmentTag != FragmentType.ROOT_FRAGMENT) {
            TrafficFragment fragment = TrafficFragment.newInstance(fragmentTag);
            if (null != fragment) {
                transaction.add(R.id.fragmentContainer, fragment, fragmentTag.name()).show(fragment).hide(rootFragment);
            }
        }
        // A single commit applies all the adds, shows and hides together.
        transaction.commit();
    }

    @Override
    public void onPermissionsGranted( int requestCode, List<String> perms ) {
        if(requestCode == 200) {
            for(String permission: perms) {
                // One event per permission, posted under 9 with the permission name and true for
                // granted.
                EventBus.getInstance().post(9, permission, true);
            }
        }
    }

    @Override
    public void onPermissionsDenied( int requestCode, List<String> perms ) {
        if(requestCode == 200) {
            for(String permission: perms) {
                EventBus.getInstance().post(9, permission, false);
            }
        }
        // Checked for any request code, unlike the posts above; when anyDenied is true, the app's
        // system details page opens so permissions can be changed there.
        if(PermissionUtils.anyDenied(this, perms)) {
            // 打开应用详情设置页
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // The same request code is reused for the settings result.
            startActivityForResult(intent, requestCode);
        }
    }
}
