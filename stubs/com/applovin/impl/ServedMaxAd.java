// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import standin.AdServer;

/** A MAX ad served for an ad unit. */
public final class ServedMaxAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    public final AdServer.Ad served;
    private String placement;

    public ServedMaxAd(String adUnitId, MaxAdFormat format, AdServer.Ad served) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.served = served;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public double getRevenue() {
        return served.revenueUsd;
    }

    @Override
    public String getRevenuePrecision() {
        // Always "exact"; the SDK also reports "estimated", "publisher_defined" or "undefined".
        return "exact";
    }

    @Override
    public String getCreativeId() {
        return served.creativeId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getSize() {
        return format.getSize();
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public String getNetworkName() {
        return served.networkName;
    }

    @Override
    public String getNetworkPlacement() {
        // Returns the MAX ad unit id, whereas the SDK returns the mediated network's own placement
        // id.
        return adUnitId;
    }

    @Override
    public String getAdReviewCreativeId() {
        return null;
    }

    @Override
    public String getWaterfall() {
        return "{ adUnitId: " + adUnitId + ", served by: " + served.networkName + " }";
    }
}
