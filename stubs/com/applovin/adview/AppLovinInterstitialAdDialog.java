// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.adview;

import com.applovin.impl.ZoneAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import standin.AdServer;

public final class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /** Shows the ad: displayed, click, hidden. */
    public void showAndRender(AppLovinAd ad) {
        AdServer.post(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
        });
        // In this stub the click fires unprompted when the served entry says so; the real SDK
        // needs a user tap.
        if (((ZoneAd) ad).served.clicks) {
            AdServer.post(() -> {
                if (clickListener != null) clickListener.adClicked(ad);
            });
        }
        AdServer.post(() -> {
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
