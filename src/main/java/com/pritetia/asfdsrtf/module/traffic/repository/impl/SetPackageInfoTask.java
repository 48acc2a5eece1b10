package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * Despite its name, this carries an auto-save setting and forwards to saveAutoSaveSettingAsync,
 * not savePackageInfoAsync.
 */
final class SetPackageInfoTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final AutoSaveSettingInfoEntity entity;

    private SetPackageInfoTask(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        this.repository = repository;
        this.entity = entity;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        return new SetPackageInfoTask(repository, entity);
    }


    /**
     * Runs on the calling thread, which may block during binding.
     */
    @Override
    public void subscribe(ObservableEmitter emitter) {

        repository.saveAutoSaveSettingAsync(entity, emitter);


    }
}
