/*
 * Carries one app-updated event to the model's queue; when run, it rebuilds the entry from the
 * AppInfo, replacing or inserting it by package name, then notifies listeners.
 */
package com.pritetia.asfdsrtf.module.autostart.model;

import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

final class UpdateTask implements Runnable {
    private final AutostartModel model;
    private final AppInfo appInfo;

    private UpdateTask(AutostartModel model, AppInfo appInfo) {
        this.model = model;
        this.appInfo = appInfo;
    }

    public static Runnable create(AutostartModel model, AppInfo appInfo) {
        return new UpdateTask(model, appInfo);
    }

    @Override public void run() {
        model.doUpdateInfo(appInfo);
    }
}
