/* Stand-in for the Pangle ad SDK's mediation info of a loaded ad (com.bytedance.sdk.openadsdk.mediation.manager). */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    boolean isReady();

    MediationAdEcpmInfo getShowEcpm();
}
