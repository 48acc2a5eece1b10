package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * The traffic type is fixed at creation, so every run clears that same type.
 */
final class CleanTrafficTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private CleanTrafficTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new CleanTrafficTask(repository, trafficType);
    }


    /**
     * Runs on the calling thread and may block during binding.
     */
    @Override
    public void a(g_2 emitter) {

        repository.cleanTrafficAsync(trafficType, emitter);


    }
}
