/*
 * Runnable that applies one app removal to the model by calling removeEntry when the task runs.
 */
package com.pritetia.asfdsrtf.module.permission.model;

import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

final class RemoveEntryTask implements Runnable {

    private final PermissionModel model;
    private final AppInfo appInfo;

    private RemoveEntryTask(PermissionModel model, AppInfo appInfo) {
        this.model = model;
        this.appInfo = appInfo;
    }

    /**
     * The private constructor leaves this factory as the only way to build the task;
     * PermissionModel posts it from removeApp.
     */
    public static Runnable create(PermissionModel model, AppInfo appInfo) {
        return new RemoveEntryTask(model, appInfo);
    }

    @Override
    public void run() {
        model.removeEntry(appInfo);
    }
}
