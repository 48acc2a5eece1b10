/*
 * Pairs a presenter that loads data, requests root and releases with a view that displays
 * autostart entries and supplies its context and display mode.
 */
package com.pritetia.asfdsrtf.module.autostart.contract;

import android.content.Context;

import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;

import java.util.List;

public interface AutostartContract {
    interface AutostartPresenter{
        void loadData();
        void requestRoot();
        void release();
    }

    interface AutostartView{
        void showInfos(List<AutostartInfo> infos);
        Context getContext();
        int getMode();
    }
}
