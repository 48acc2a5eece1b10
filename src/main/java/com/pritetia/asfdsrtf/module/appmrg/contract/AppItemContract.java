package com.pritetia.asfdsrtf.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.List;

/**
 * Presenter and view pair for the app item list. Delete and restore clicks arrive as the AppMgrItem
 * item that was touched.
 */
public interface AppItemContract {
    interface AppItemPresenter{
        void onDeleteClick(AppMgrItem item);

        void onRestoreClick(AppMgrItem item);

        void onStop();

        void onStart();
    }
    interface AppItemView{
        void showItems(List<AppMgrItem> items);

        void showItemDialog(AppMgrItem item, DialogInterface.OnClickListener onClickListener);

        void removeItem(AppMgrItem item);

        Context getContext();
    }
}
