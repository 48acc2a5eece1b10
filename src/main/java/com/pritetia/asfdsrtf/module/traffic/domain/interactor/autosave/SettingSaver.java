/*
 * Stores an auto-save setting through the repository and hands the Boolean reply to the UseCase
 * callback.
 */
package com.pritetia.asfdsrtf.module.traffic.domain.interactor.autosave;

import com.pritetia.asfdsrtf.module.traffic.domain.usecase.UseCase;
import com.pritetia.asfdsrtf.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 保存自动省流量设置
 */
public class SettingSaver extends UseCase<AutoSaveSettingInfoEntity, Boolean> {
    @Override
    protected Boolean run(AutoSaveSettingInfoEntity setting) {
        // Waits for the service reply. A stream that is empty or fails reaches the callback as
        // null, not as false.
        return TrafficInfoRepositoryImpl.getInstance().saveAutoSaveSetting(setting).blockingFirst();
    }
}
