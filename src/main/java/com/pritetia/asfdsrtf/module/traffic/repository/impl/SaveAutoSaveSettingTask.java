/*
 * Defers saving an auto-save setting until subscription, then lets the repository push it to the
 * service and emit true, or end with an error if the bind or call fails.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * Holds the setting given at creation, so every run saves that same object.
 */
final class SaveAutoSaveSettingTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    /**
     * Only the reference is stored, so the service receives the object as it stands when the
     * subscription runs, including changes made after create.
     */
    private final AutoSaveSettingInfoEntity entity;

    private SaveAutoSaveSettingTask(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        this.repository = repository;
        this.entity = entity;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity entity) {
        return new SaveAutoSaveSettingTask(repository, entity);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        repository.saveAutoSaveSettingAsync(entity, emitter);


    }
}
