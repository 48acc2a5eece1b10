package com.pritetia.asfdsrtf.base.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pritetia.asfdsrtf.module.common.permission.PermissionCallback;

import java.util.List;

/**
 * Base of the app's screens: sets the layout from getLayoutId(), the title from getTitleText()
 * and a back button in the action bar when showBackButton() says so. It also receives the
 * results of permission requests made with PermissionUtils.newRequest(this).
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A null title keeps the label from the manifest.
        String title = getTitleText();
        if (title != null) {
            setPageTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBackButton());
        }
    }

    protected abstract int getLayoutId();

    protected String getTitleText() {
        return null;
    }

    protected boolean showBackButton() {
        return false;
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
