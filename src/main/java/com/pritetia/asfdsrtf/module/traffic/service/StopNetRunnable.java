/*
 * Runnable posted with a delay on screen-off; when it runs, it asks the presenter to switch mobile
 * data off.
 */
package com.pritetia.asfdsrtf.module.traffic.service;

final class StopNetRunnable implements Runnable {

    private final NetworkPresenter presenter;

    private StopNetRunnable(NetworkPresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(NetworkPresenter presenter) {
        return new StopNetRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.onStopNetTimeout();
    }
}
