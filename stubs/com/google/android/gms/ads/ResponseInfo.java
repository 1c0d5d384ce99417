// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

import standin.AdServer;

/** Who served a loaded ad; adValue, a plain field, holds what the served ad pays in USD. */
public final class ResponseInfo {
    private final String responseId;
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    private final AdValue adValue;

    public ResponseInfo(String responseId, AdapterResponseInfo loadedAdapterResponseInfo, AdValue adValue) {
        this.responseId = responseId;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
        this.adValue = adValue;
    }

    /** The response for an ad the ad server served. */
    public static ResponseInfo of(AdServer.Ad ad) {
        return new ResponseInfo(ad.creativeId,
                new AdapterResponseInfo(ad.networkName, "com.google.ads.mediation.admob.AdMobAdapter"),
                new AdValue(AdValue.PRECISION_PRECISE, "USD", Math.round(ad.revenueUsd * 1_000_000)));
    }

    AdValue adValue() { return adValue; }

    public String getResponseId() { return responseId; }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }

    /** Multi-line, as the SDK prints it. */
    @Override
    public String toString() {
        // Prints only the response id and ad source name, while the SDK's JSON also lists the
        // adapter class name and adapter responses.
        return "{\n  \"Response ID\": \"" + responseId + "\",\n  \"Ad Source Name\": \""
                + (loadedAdapterResponseInfo == null ? null : loadedAdapterResponseInfo.getAdSourceName()) + "\"\n}";
    }
}
