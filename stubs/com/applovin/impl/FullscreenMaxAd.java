// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.impl;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import standin.AdServer;

/** Loads and shows one MAX interstitial or rewarded ad unit through the shared ad server. */
public final class FullscreenMaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private ServedMaxAd loaded;

    public FullscreenMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        AdServer.post(() -> {
            AdServer.Ad served = AdServer.find(adUnitId);
            if (served == null) {
                loaded = null;
                if (listener != null) listener.onAdLoadFailed(adUnitId, StandInMaxError.noFill(adUnitId));
            } else {
                loaded = new ServedMaxAd(adUnitId, format, served);
                if (listener != null) listener.onAdLoaded(loaded);
            }
        });
    }

    /** Shows the loaded ad once: displayed, revenue, click, reward, hidden. */
    public void showAd(String placement) {
        ServedMaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            AdServer.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(null,
                        new StandInMaxError(StandInMaxError.AD_NOT_READY, "Ad not ready", adUnitId));
            });
            return;
        }
        ad.setPlacement(placement);
        AdServer.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        AdServer.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        // In this stub the click and reward come from the served entry's flags with no user
        // action, unlike a real MAX ad, where a tap and a finished view produce them.
        if (ad.served.clicks) {
            AdServer.post(() -> {
                if (listener != null) listener.onAdClicked(ad);
            });
        }
        if (ad.served.watchesToEnd) {
            AdServer.post(() -> {
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                    });
                }
            });
        }
        AdServer.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        loaded = null;
        listener = null;
        revenueListener = null;
    }
}
