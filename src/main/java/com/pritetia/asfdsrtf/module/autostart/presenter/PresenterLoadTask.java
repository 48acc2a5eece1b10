/*
 * Runnable that loadData posts with a 300 ms delay; running it calls retryLoad, which checks again
 * whether the model has finished loading.
 */
package com.pritetia.asfdsrtf.module.autostart.presenter;

final class PresenterLoadTask implements Runnable {
    private final AutostartPresenterImpl presenter;
    private PresenterLoadTask(AutostartPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(AutostartPresenterImpl presenter) {
        return new PresenterLoadTask(presenter);
    }

    @Override public void run() {
        presenter.retryLoad();
    }
}
