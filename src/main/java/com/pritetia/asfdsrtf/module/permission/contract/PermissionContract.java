package com.pritetia.asfdsrtf.module.permission.contract;

import android.content.Context;

/**
 * The permission screen: lists apps and ops, and opens the details of the one selected.
 */
public interface PermissionContract {

    interface PermissionView {
        Context getContext();

        void onAppSelected(String pkgName);

        void onGroupSelected(int op);
    }
}
