package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * The flag is fixed at creation, so every run sends the same value.
 */
final class SetAutoSaveEnabledTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final boolean enabled;

    private SetAutoSaveEnabledTask(TrafficInfoRepositoryImpl repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, boolean enabled) {
        return new SetAutoSaveEnabledTask(repository, enabled);
    }


    /**
     * Runs on the calling thread, which may block while the service binds.
     */
    @Override
    public void a(g_2 emitter) {

        repository.setAutoSaveEnabledAsync(enabled, emitter);


    }
}
