/*
 * Runnable that applies one app addition to the model by calling addEntry when the task runs.
 */
package com.pritetia.asfdsrtf.module.permission.model;

import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;

final class AddEntryTask implements Runnable {

    private final PermissionModel model;
    private final AppInfo appInfo;

    private AddEntryTask(PermissionModel model, AppInfo appInfo) {
        this.model = model;
        this.appInfo = appInfo;
    }

    /**
     * The private constructor leaves this factory as the only way to build the task;
     * PermissionModel posts it from addApp.
     */
    public static Runnable create(PermissionModel model, AppInfo appInfo) {
        return new AddEntryTask(model, appInfo);
    }

    @Override
    public void run() {
        model.addEntry(appInfo);
    }
}
