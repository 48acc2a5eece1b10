/*
 * Runnable that AutostartModel.register posts; it runs the initial full load through reloadInfos,
 * which releases the init latch.
 */
package com.pritetia.asfdsrtf.module.autostart.model;

final class InitTask implements Runnable {
    private final AutostartModel model;
    private InitTask(AutostartModel model) {
        this.model = model;
    }

    public static Runnable create(AutostartModel model) {
        return new InitTask(model);
    }

    @Override public void run() {
        model.reloadInfos();
    }
}
