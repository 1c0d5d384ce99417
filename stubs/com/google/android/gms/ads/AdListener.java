// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

/** A banner view's events; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdImpression() { }

    public void onAdClicked() { }

    public void onAdOpened() { }

    public void onAdClosed() { }
}
