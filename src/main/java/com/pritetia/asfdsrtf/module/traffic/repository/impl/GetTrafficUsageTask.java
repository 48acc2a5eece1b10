/*
 * Captures a traffic type and, when subscribed, has the repository emit a two-element array of
 * used and remaining amounts for it, or an error.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class GetTrafficUsageTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private GetTrafficUsageTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new GetTrafficUsageTask(repository, trafficType);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // Runs on the subscribing thread, where the repository blocks for the bind and up to two
        // remote calls.
        repository.getTrafficUsageAsync(trafficType, emitter);


    }
}
