// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.impl;

import com.applovin.sdk.AppLovinAd;

import standin.AdServer;

/** An ad served for a zone, with what the user does when it shows. */
public final class ZoneAd implements AppLovinAd {
    private final String zoneId;
    public final AdServer.Ad served;

    public ZoneAd(String zoneId, AdServer.Ad served) {
        this.zoneId = zoneId;
        this.served = served;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    @Override
    public String getType() {
        return "REGULAR";
    }
}
