/*
 * Defers clearing one traffic type until subscription, then hands the emitter to the repository,
 * which binds if needed, makes the remote call and ends the stream.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class CleanTrafficTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private CleanTrafficTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new CleanTrafficTask(repository, trafficType);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // Runs on the subscribing thread, so the blocking bind and remote call happen there as
        // well.
        repository.cleanTrafficAsync(trafficType, emitter);


    }
}
