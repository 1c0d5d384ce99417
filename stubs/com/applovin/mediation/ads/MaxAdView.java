// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.impl.ServedMaxAd;
import com.applovin.impl.StandInMaxError;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdServer;

/**
 * A banner view. A loaded ad shows (displayed, revenue, click) once the view is in a window; while
 * auto-refresh is on, the view loads the next ad every REFRESH_INTERVAL_MS.
 */
public class MaxAdView extends FrameLayout {
    public static final long REFRESH_INTERVAL_MS = 15_000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private boolean loaded;
    private ServedMaxAd pending;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        // Stored but never read here, whereas the SDK applies the keys it recognizes.
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        handler.removeCallbacks(refresh);
        AdServer.post(() -> {
            AdServer.Ad served = AdServer.find(adUnitId);
            if (served == null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, StandInMaxError.noFill(adUnitId));
                return;
            }
            ServedMaxAd ad = new ServedMaxAd(adUnitId, format, served);
            ad.setPlacement(placement);
            loaded = true;
            pending = ad;
            if (listener != null) listener.onAdLoaded(ad);
            if (isAttachedToWindow()) display();
            scheduleRefresh();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        stopAutoRefresh();
        listener = null;
        revenueListener = null;
    }

    private void display() {
        ServedMaxAd ad = pending;
        pending = null;
        if (ad == null) return;
        AdServer.post(() -> {
            // The SDK does not call onAdDisplayed for banners and keeps it for fullscreen ads;
            // this stub calls it on every display.
            if (listener != null) listener.onAdDisplayed(ad);
        });
        AdServer.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        if (ad.served.clicks) {
            AdServer.post(() -> {
                if (listener != null) listener.onAdClicked(ad);
            });
        }
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && loaded) {
            handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
        }
    }
}
