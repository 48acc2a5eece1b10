/*
 * Defers saving a package-info entity until subscription; the repository then sends it to the
 * service and emits true, or an error if binding or the remote call fails.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

final class SavePackageInfoTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final TrafficPackageInfoEntity entity;

    private SavePackageInfoTask(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity entity) {
        this.repository = repository;
        this.entity = entity;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity entity) {
        return new SavePackageInfoTask(repository, entity);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // The entity is sent as it is at subscription time, since only its reference was captured.
        repository.savePackageInfoAsync(entity, emitter);


    }
}
