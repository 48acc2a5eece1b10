/*
 * Captures the desired auto-save flag and, on subscription, has the repository set it on the
 * service and echo the same flag back, or emit an error.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class SetAutoSaveEnabledTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final boolean enabled;

    private SetAutoSaveEnabledTask(TrafficInfoRepositoryImpl repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, boolean enabled) {
        return new SetAutoSaveEnabledTask(repository, enabled);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // Resubscribing sends the same flag to the service again.
        repository.setAutoSaveEnabledAsync(enabled, emitter);


    }
}
