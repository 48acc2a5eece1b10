package com.pritetia.asfdsrtf.module.traffic.firewall;

/**
 * Network state the rule set is built for.
 */
class NetworkState {
    /**
     * True while mobile data is the connected network; the postcustom chains then pass through
     * the tether chains.
     */
    boolean mobileEnabled;
}
