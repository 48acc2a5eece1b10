/*
 * Runnable that applies one app update to the model by calling updateEntry when the task runs.
 */
package com.pritetia.asfdsrtf.module.permission.model;

import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

final class UpdateEntryTask implements Runnable {

    private final PermissionModel model;
    private final AppInfo appInfo;

    private UpdateEntryTask(PermissionModel model, AppInfo appInfo) {
        this.model = model;
        this.appInfo = appInfo;
    }

    /**
     * The private constructor leaves this factory as the only way to build the task;
     * PermissionModel posts it from updateApp.
     */
    public static Runnable create(PermissionModel model, AppInfo appInfo) {
        return new UpdateEntryTask(model, appInfo);
    }

    @Override
    public void run() {
        model.updateEntry(appInfo);
    }
}
