package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * The traffic type is fixed at creation and reused on every run.
 */
final class GetPackageInfoTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private GetPackageInfoTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new GetPackageInfoTask(repository, trafficType);
    }


    /**
     * Runs on the calling thread, which may block while the service binds.
     */
    @Override
    public void a(g_2 emitter) {

        repository.getPackageInfoAsync(trafficType, emitter);


    }
}
