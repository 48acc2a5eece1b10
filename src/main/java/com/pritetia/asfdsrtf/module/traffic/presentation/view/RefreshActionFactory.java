/*
 * Runnable that, when run, asks the TrafficMonitorView it holds to show the package setting guide.
 * Instances are made only through create.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

final class RefreshActionFactory implements Runnable {

    private final TrafficMonitorView view;

    private RefreshActionFactory(TrafficMonitorView monitorView) {
        view = monitorView;
    }

    public static Runnable create(TrafficMonitorView monitorView) {
        return new RefreshActionFactory(monitorView);
    }

    @Override
    public void run() {
        view.showPackageSettingGuide();
    }
}
