// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.adview;

import android.content.Context;

import com.applovin.impl.ZoneAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

import standin.AdServer;

/** A rewarded ad for a zone: preload, then show once. */
public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private ZoneAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloaded = (ZoneAd) ad;
                if (listener != null) listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    /** Shows the preloaded ad once: displayed, playback, click, reward if watched to the end, hidden. */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        ZoneAd ad = preloaded;
        preloaded = null;
        if (ad == null) {
            return;
        }
        // In this stub the served entry, not the user, decides playback: 100 percent and a
        // verified reward when marked as watched to the end, else 50 percent and none, and a
        // marked click fires without a tap.
        boolean watched = ad.served.watchesToEnd;
        AdServer.post(() -> displayListener.adDisplayed(ad));
        AdServer.post(() -> playbackListener.videoPlaybackBegan(ad));
        if (ad.served.clicks) {
            AdServer.post(() -> clickListener.adClicked(ad));
        }
        AdServer.post(() -> playbackListener.videoPlaybackEnded(ad, watched ? 100 : 50, watched));
        if (watched) {
            AdServer.post(() -> rewardListener.userRewardVerified(ad, Collections.emptyMap()));
        }
        AdServer.post(() -> displayListener.adHidden(ad));
    }
}
