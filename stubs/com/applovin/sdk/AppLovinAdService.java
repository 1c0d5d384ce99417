// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.sdk;

import com.applovin.impl.ZoneAd;

import standin.AdServer;

/** Zone loads go to the shared ad server by zone id; an unknown zone gets the SDK's no-fill code. */
public final class AppLovinAdService {
    /** The SDK's no-fill error code. */
    public static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AdServer.post(() -> {
            AdServer.Ad served = AdServer.find(zoneId);
            if (served == null) {
                listener.failedToReceiveAd(NO_FILL);
            } else {
                listener.adReceived(new ZoneAd(zoneId, served));
            }
        });
    }
}
