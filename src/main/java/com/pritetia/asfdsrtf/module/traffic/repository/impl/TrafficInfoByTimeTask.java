package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * The fields are final and set once, so every run repeats the same time-range query.
 */
final class TrafficInfoByTimeTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final long startTime;
    private final long endTime;

    private TrafficInfoByTimeTask(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        return new TrafficInfoByTimeTask(repository, startTime, endTime);
    }


    /**
     * Runs on the calling thread, which may block while the service binds.
     */
    @Override
    public void a(g_2 emitter) {

        repository.queryTrafficInfoByTimeAsync(startTime, endTime, emitter);


    }
}
