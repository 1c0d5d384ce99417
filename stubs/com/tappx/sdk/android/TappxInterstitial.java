// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

import android.content.Context;

import standin.AdServer;

/** A full-screen ad loaded by app key from the ad server; shows once. */
public class TappxInterstitial {
    private final String appKey;
    private TappxInterstitialListener listener;
    private boolean autoShow = true;
    private AdServer.Ad ad;
    private boolean destroyed;

    public TappxInterstitial(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAutoShowWhenReady(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void loadAd(AdRequest request) {
        final AdServer.Ad found = AdServer.find(appKey);
        AdServer.post(() -> {
            if (destroyed || listener == null) return;
            if (found == null) {
                listener.onInterstitialLoadFailed(this, TappxAdError.NO_FILL);
                return;
            }
            ad = found;
            listener.onInterstitialLoaded(this);
            if (autoShow) show();
        });
    }

    public boolean isReady() {
        return !destroyed && ad != null;
    }

    public void show() {
        if (!isReady()) return;
        final AdServer.Ad shown = ad;
        ad = null;
        // Nothing is drawn: this stub only posts the callbacks, where Tappx presents a full-screen
        // ad.
        post(() -> listener.onInterstitialShown(this));
        if (shown.clicks) post(() -> listener.onInterstitialClicked(this));
        post(() -> listener.onInterstitialDismissed(this));
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        listener = null;
    }

    private void post(Runnable callback) {
        AdServer.post(() -> {
            if (!destroyed && listener != null) callback.run();
        });
    }
}
