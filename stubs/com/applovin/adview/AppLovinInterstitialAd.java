// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // The sdk and context are ignored in this stub.
        return new AppLovinInterstitialAdDialog();
    }
}
