// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.ZoneAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.AdServer;

/**
 * A zone banner view: a received ad shows at once; if the served ad is clicked, the click opens the
 * ad fullscreen, which the user then closes.
 */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
        this.zoneId = zoneId;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (loadListener != null) loadListener.adReceived(ad);
                // In this stub, click, fullscreen open and close are posted unprompted right after
                // receipt when the served entry is marked to click; in the real AppLovin SDK they
                // follow a user tap.
                if (((ZoneAd) ad).served.clicks) {
                    AdServer.post(() -> {
                        if (clickListener != null) clickListener.adClicked(ad);
                    });
                    AdServer.post(() -> {
                        if (eventListener != null) eventListener.adOpenedFullscreen(ad, AppLovinAdView.this);
                    });
                    AdServer.post(() -> {
                        if (eventListener != null) eventListener.adClosedFullscreen(ad, AppLovinAdView.this);
                    });
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void destroy() {
        loadListener = null;
        eventListener = null;
        clickListener = null;
    }
}
