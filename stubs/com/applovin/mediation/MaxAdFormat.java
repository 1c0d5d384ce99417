// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER("320x50"),
    LEADER("728x90"),
    MREC("300x250"),
    INTERSTITIAL("fullscreen"),
    REWARDED("fullscreen");

    private final String size;

    MaxAdFormat(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
