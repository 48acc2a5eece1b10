package com.pritetia.asfdsrtf.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;

import java.util.List;

/**
 * Presenter and view pair for the app manager screen. The int arguments are app counts, except
 * for setText, where it is the uninstall progress.
 */
public interface AppManagerContract {
    interface AppManagerPresenter{
        void start();
        void stop();
        void refresh();
        void release();
    }
    interface AppManagerView{
        void showDialog(int count, DialogInterface.OnClickListener listener);

        void dismissDialog();

        void showMessage(int total, String message);

        int getFragmentType();

        void showApps(List<AppMgrItem> apps);

        void showSize(int count, long size);

        void setText(int progress, String text);

        void showButtonText(int count, long size);

        Context getContext();
    }
}
