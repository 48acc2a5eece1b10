package com.pritetia.asfdsrtf.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * The fields are final and set once, so every run repeats the same package and query type.
 */
final class TrafficInfoByPkgTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final String pkgName;
    private final int queryType;

    private TrafficInfoByPkgTask(TrafficInfoRepositoryImpl repository, String pkgName, int queryType) {
        this.repository = repository;
        this.pkgName = pkgName;
        this.queryType = queryType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, String pkgName, int queryType) {
        return new TrafficInfoByPkgTask(repository, pkgName, queryType);
    }


    /**
     * Runs on the calling thread, which may block while the service binds.
     */
    @Override
    public void a(g_2 emitter) {

        repository.queryTrafficInfoByPkgAsync(pkgName, queryType, emitter);


    }
}
