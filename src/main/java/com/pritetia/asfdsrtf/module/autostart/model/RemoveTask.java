/*
 * Carries one app-removed event to the model's queue; when run, it drops that package's entry and
 * tells listeners, passing null if the package was unknown.
 */
package com.pritetia.asfdsrtf.module.autostart.model;

import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

final class RemoveTask implements Runnable {
    private final AutostartModel model;
    private final AppInfo appInfo;
    private RemoveTask(AutostartModel model, AppInfo appInfo) {
        this.model = model;
        this.appInfo = appInfo;
    }

    public static Runnable create(AutostartModel model, AppInfo appInfo) {
        return new RemoveTask(model, appInfo);
    }

    @Override public void run() {
        model.doRemoveInfo(appInfo);
    }
}
