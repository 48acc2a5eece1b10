package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * Holds the entity given at creation, so every run saves that same object.
 */
final class SavePackageInfoTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final TrafficPackageInfoEntity entity;

    private SavePackageInfoTask(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity entity) {
        this.repository = repository;
        this.entity = entity;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity entity) {
        return new SavePackageInfoTask(repository, entity);
    }


    /**
     * Runs on the calling thread, which may block while the service binds first.
     */
    @Override
    public void a(g_2 emitter) {

        repository.savePackageInfoAsync(entity, emitter);


    }
}
