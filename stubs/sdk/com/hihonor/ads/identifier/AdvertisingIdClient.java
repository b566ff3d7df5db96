/*
 * Stand-in for the Honor advertising-id SDK (com.hihonor.ads.identifier), which can't be had here.
 * Only the members OaidProvider calls; it answers as a device without the Honor id service:
 * the advertising id is not available.
 */
package com.hihonor.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    /** Whether the Honor advertising-id service can be reached; never here. */
    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    /** The advertising id; none without the service. */
    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
