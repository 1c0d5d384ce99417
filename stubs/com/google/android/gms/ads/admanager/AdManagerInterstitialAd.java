// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import standin.AdServer;

public final class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(AdServer.Ad ad) {
        super(ad);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, InterstitialAdLoadCallback callback) {
        StandInAds.load(adUnitId, request, ad -> callback.onAdLoaded(new AdManagerInterstitialAd(ad)), callback::onAdFailedToLoad);
    }
}
