/*
 * Reads the auto-save setting through the repository and blocks for its first emission inside
 * UseCase.execute's background task.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.interactor.autosave;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 读取自动省流量设置
 */
public class SettingLoader extends UseCase<Object, AutoSaveSettingInfoEntity> {
    @Override
    protected AutoSaveSettingInfoEntity run(Object param) {
        // An empty stream makes blockingFirst throw, and execute passes that to the callback as a
        // null result.
        return TrafficInfoRepositoryImpl.getInstance().getAutoSaveSetting().blockingFirst();
    }
}
