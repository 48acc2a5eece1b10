package com.pritetia.asfdsrtf.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.pritetia.asfdsrtf.module.appmrg.model.AppInfo2;

import java.util.List;

/**
 * Presenter and view pair for the app manager screen. The int type argument picks which dialog,
 * message, size, text or time slot a view call targets.
 */
public interface AppManagerContract {
    interface AppManagerPresenter{
        void start();
        void stop();
        void refresh();
        void release();
    }
    interface AppManagerView{
        void showDialog(int type, DialogInterface.OnClickListener listener);

        void dismissDialog();

        void showMessage(int type, String message);

        int getFragmentType();

        void showApps(List<AppInfo2> apps);

        void showSize(int type, long size);

        void setText(int type, String text);

        void showButtonText(int count, long size);

        Context getContext();
    }
}
