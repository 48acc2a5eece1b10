/*
 * Captures a package name and query type and, on each subscription, has the repository query the
 * service for that package's traffic records and emit the list, or an error.
 */
package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class TrafficInfoByPkgTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final String pkgName;
    private final int queryType;

    private TrafficInfoByPkgTask(TrafficInfoRepositoryImpl repository, String pkgName, int queryType) {
        this.repository = repository;
        this.pkgName = pkgName;
        this.queryType = queryType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, String pkgName, int queryType) {
        return new TrafficInfoByPkgTask(repository, pkgName, queryType);
    }


    @Override
    public void subscribe(ObservableEmitter emitter) {

        // Both values pass through unchanged; the repository applies no checks to them before the
        // remote call.
        repository.queryTrafficInfoByPkgAsync(pkgName, queryType, emitter);


    }
}
