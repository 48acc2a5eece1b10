package com.pritetia.asfdsrtf.module.traffic.domain.usecase;

import android.content.Context;

import com.pritetia.asfdsrtf.module.common.model.result.ControlResult;
import com.pritetia.asfdsrtf.module.traffic.firewall.ActionDispatcher;

import java.util.List;

/**
 * Allows or blocks apps on one network through the firewall, whose rules are applied through root.
 * The result's code is 0 or more on success and negative when root refused or failed.
 */
public class AppNetworkControllerUseCase extends UseCase<AppNetworkControllerUseCase.RequestValues, ControlResult> {

    @Override
    protected ControlResult run(RequestValues values) {
        return new ControlResult(ActionDispatcher.setNetworkAllowed(values.context, values.uids, values.enable, values.networkType));
    }

    public static final class RequestValues {
        private final Context context;
        private final List<Integer> uids;
        /**
         * true lets the apps use the network, false blocks them.
         */
        private final boolean enable;
        /**
         * 2 = WiFi, 3 = mobile data.
         */
        private final int networkType;

        public RequestValues(Context context, List<Integer> uids, boolean enable, int networkType) {
            this.context = context;
            this.uids = uids;
            this.enable = enable;
            this.networkType = networkType;
        }
    }
}
