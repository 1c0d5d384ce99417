// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAds;

import standin.AdServer;

public class InterstitialAd {
    private final AdServer.Ad ad;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected InterstitialAd(AdServer.Ad ad) {
        this.ad = ad;
        this.responseInfo = ResponseInfo.of(ad);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInAds.load(adUnitId, request, ad -> callback.onAdLoaded(new InterstitialAd(ad)), callback::onAdFailedToLoad);
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    /**
     * Every call replays the whole show here, while the SDK shows an ad once and reports a later
     * call through onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity) {
        StandInAds.show(ad, responseInfo, () -> fullScreenContentCallback, () -> onPaidEventListener, null);
    }
}
