package com.pritetia.asfdsrtf.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.appmrg.model.AppInfo2;

import java.util.List;

/**
 * Presenter and view pair for the app item list. Delete and restore clicks arrive as the AppInfo2
 * item that was touched.
 */
public interface AppItemContract {
    interface AppItemPresenter{
        void onDeleteClick(AppInfo2 item);

        void onRestoreClick(AppInfo2 item);

        void onStop();

        void onStart();
    }
    interface AppItemView{
        void showItems(List<AppInfo2> items);

        void showItemDialog(AppInfo2 item, DialogInterface.OnClickListener onClickListener);

        void removeItem(AppInfo2 item);

        Context getContext();
    }
}
