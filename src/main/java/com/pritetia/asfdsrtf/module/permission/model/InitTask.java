/*
 * Runnable that runs the model's initial app load; the first register posts it and the last
 * unregister removes it.
 */
package com.pritetia.asfdsrtf.module.permission.model;

final class InitTask implements Runnable {

    private final PermissionModel model;

    private InitTask(PermissionModel model) {
        this.model = model;
    }

    public static Runnable create(PermissionModel model) {
        return new InitTask(model);
    }

    @Override
    public void run() {
        model.loadInstalledApps();
    }
}
