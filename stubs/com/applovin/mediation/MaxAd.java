// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getRevenuePrecision();

    String getCreativeId();

    MaxAdFormat getFormat();

    String getSize();

    String getPlacement();

    String getNetworkName();

    String getNetworkPlacement();

    String getAdReviewCreativeId();

    /**
     * A String here; the SDK returns a MaxAdWaterfallInfo.
     */
    String getWaterfall();
}
