// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

import android.content.Context;

import standin.AdServer;

/** A rewarded video loaded by app key from the ad server; plays once, completes if the user watches to the end. */
public class TappxRewardedVideo {
    private final String appKey;
    private TappxRewardedVideoListener listener;
    private boolean autoShow = true;
    private AdServer.Ad ad;
    private boolean destroyed;

    /**
     * The context goes unused in this stub, unlike the Tappx SDK, which needs it to load and show
     * the video.
     */
    public TappxRewardedVideo(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setListener(TappxRewardedVideoListener listener) {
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
                listener.onRewardedVideoLoadFailed(this, TappxAdError.NO_FILL);
                return;
            }
            ad = found;
            listener.onRewardedVideoLoaded(this);
            if (autoShow) show();
        });
    }

    public boolean isReady() {
        return !destroyed && ad != null;
    }

    /** Without a loaded video the playback fails. */
    public void show() {
        if (!isReady()) {
            post(() -> listener.onRewardedVideoPlaybackFailed(this));
            return;
        }
        final AdServer.Ad shown = ad;
        ad = null;
        post(() -> listener.onRewardedVideoStart(this));
        if (shown.clicks) post(() -> listener.onRewardedVideoClicked(this));
        if (shown.watchesToEnd) post(() -> listener.onRewardedVideoCompleted(this));
        post(() -> listener.onRewardedVideoClosed(this));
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
