package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * Despite its name, this carries an auto-save setting and forwards to saveAutoSaveSettingAsync,
 * not savePackageInfoAsync.
 */
final class SetPackageInfoTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final AutoSaveSettingInfoEntity entity;

    private SetPackageInfoTask(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        this.repository = repository;
        this.entity = entity;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        return new SetPackageInfoTask(repository, entity);
    }


    /**
     * Runs on the calling thread, which may block during binding.
     */
    @Override
    public void a(g_2 emitter) {

        repository.saveAutoSaveSettingAsync(entity, emitter);


    }
}
