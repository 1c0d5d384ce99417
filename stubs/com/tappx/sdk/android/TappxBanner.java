// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

import android.content.Context;
import android.view.View;

import standin.AdServer;

/** A banner view: it loads by app key from the ad server and, once shown, raises a click if the ad's user clicks. */
public class TappxBanner extends View {
    public enum AdSize { BANNER_320x50, BANNER_300x250, BANNER_728x90 }

    private final String appKey;
    private TappxBannerListener listener;
    private AdSize adSize;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public TappxBanner(Context context, String appKey) {
        super(context);
        this.appKey = appKey;
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Stored only: this stub never reloads, unlike Tappx, where an enabled banner refreshes its
     * ad.
     */
    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    public void loadAd(AdRequest request) {
        // The request's settings are ignored; only the app key picks the ad.
        final AdServer.Ad ad = AdServer.find(appKey);
        AdServer.post(() -> {
            if (destroyed || listener == null) return;
            if (ad == null) {
                listener.onBannerLoadFailed(this, TappxAdError.NO_FILL);
                return;
            }
            listener.onBannerLoaded(this);
            if (ad.clicks) {
                AdServer.post(() -> {
                    if (!destroyed && listener != null) listener.onBannerClicked(this);
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
