// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

import standin.AdServer;

/** A banner view: loads from the ad server, then is displayed at once (impression, paid, click). */
public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private AdRequest lastAdRequest;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    /** Stand-in only: what the view last asked for, for a test to read. */
    public AdRequest getLastAdRequest() { return lastAdRequest; }

    /**
     * A missing ad unit id simply goes to the ad server lookup here, while the SDK throws
     * IllegalStateException when loadAd comes before setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        lastAdRequest = request;
        StandInAds.load(adUnitId, request, this::onServed, error -> event(listener -> listener.onAdFailedToLoad(error)));
    }

    private void onServed(AdServer.Ad ad) {
        if (destroyed) return;
        responseInfo = ResponseInfo.of(ad);
        if (adListener != null) adListener.onAdLoaded();
        // Every load is followed at once by impression and payment, while the SDK records them
        // only once the view is shown.
        event(AdListener::onAdImpression);
        StandInAds.post(() -> destroyed ? null : onPaidEventListener, listener -> listener.onPaidEvent(responseInfo.adValue()));
        if (ad.clicks) {
            event(AdListener::onAdClicked);
            event(AdListener::onAdOpened);
            event(AdListener::onAdClosed);
        }
    }

    private void event(java.util.function.Consumer<AdListener> event) {
        StandInAds.post(() -> destroyed ? null : adListener, event);
    }

    /** A destroyed view raises no more events. */
    public void destroy() { destroyed = true; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
