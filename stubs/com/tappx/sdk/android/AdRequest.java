// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

/** What an ad load asks for. */
public class AdRequest {
    private String endpoint;
    private boolean testAds;

    public AdRequest setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public AdRequest useTestAds(boolean testAds) {
        this.testAds = testAds;
        return this;
    }
}
