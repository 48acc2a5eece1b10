/*
 * Runnable that BatteryModel.register posts to a worker thread; running it calls loadData, which
 * fills the usage map and releases waiting readers.
 */
package com.pritetia.asfdsrtf.module.battery.model;

final class ModelUpdateTask implements Runnable {

    private final BatteryModel model;

    private ModelUpdateTask(BatteryModel model) {
        this.model = model;
    }

    public static Runnable create(BatteryModel model) {
        return new ModelUpdateTask(model);
    }

    @Override
    public void run() {
        model.loadData();
    }

}
