/*
 * Defers reading the auto-save setting until subscription; each subscription asks the repository
 * again and lets it emit the result or an error.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class GetAutoSaveSettingTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;

    private GetAutoSaveSettingTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository) {
        return new GetAutoSaveSettingTask(repository);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // The repository ends the stream itself, so nothing follows this call.
        repository.getAutoSaveSettingAsync(emitter);


    }
}
