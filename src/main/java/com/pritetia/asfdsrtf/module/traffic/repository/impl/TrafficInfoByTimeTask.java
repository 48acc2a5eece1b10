/*
 * Captures a start and end time and, on each subscription, has the repository fetch traffic
 * records in that range from the service and emit the list, or an error.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class TrafficInfoByTimeTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final long startTime;
    private final long endTime;

    private TrafficInfoByTimeTask(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        return new TrafficInfoByTimeTask(repository, startTime, endTime);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // The range is forwarded as given; no ordering of start and end is checked before the
        // remote call.
        repository.queryTrafficInfoByTimeAsync(startTime, endTime, emitter);


    }
}
