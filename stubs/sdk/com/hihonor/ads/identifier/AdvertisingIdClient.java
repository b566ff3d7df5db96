/*
 * Stand-in for the Honor advertising-id SDK (com.hihonor.ads.identifier), which can't be had here.
 * Only the members OaidProvider calls; it answers "not available".
 */
package com.hihonor.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
    public static final class Info {
        public final String id;
        public final boolean isLimit;

        public Info(String id, boolean isLimit) {
            this.id = id;
            this.isLimit = isLimit;
        }
    }

    private AdvertisingIdClient() {
    }

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }
}
