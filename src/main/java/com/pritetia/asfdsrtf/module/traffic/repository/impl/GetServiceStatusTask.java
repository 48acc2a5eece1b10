package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * Holds only the repository, so every run is identical.
 */
final class GetServiceStatusTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;

    private GetServiceStatusTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository) {
        return new GetServiceStatusTask(repository);
    }


    /**
     * Runs on the calling thread and may block during binding.
     */
    @Override
    public void a(g_2 emitter) {

        repository.getServiceStatusAsync(emitter);


    }
}
