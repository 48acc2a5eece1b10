/*
 * Runnable that BatteryModel.register posts to a worker thread; running it calls loadData, which
 * fills the usage map and releases the readers waiting on the latch it was created with.
 */
package com.pritetia.asfdsrtf.module.battery.model;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

final class ModelUpdateTask implements Runnable {

    private final BatteryModel model;
    private final AtomicBoolean ready;
    private final CountDownLatch latch;

    private ModelUpdateTask(BatteryModel model, AtomicBoolean ready, CountDownLatch latch) {
        this.model = model;
        this.ready = ready;
        this.latch = latch;
    }

    public static Runnable create(BatteryModel model, AtomicBoolean ready, CountDownLatch latch) {
        return new ModelUpdateTask(model, ready, latch);
    }

    @Override
    public void run() {
        model.loadData(ready, latch);
    }

}
