// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.AdServer;

/** Not an SDK class: the stand-in's loads and full-screen shows over standin.AdServer, every callback posted. */
public final class StandInAds {
    private StandInAds() {
    }

    /** Asks the ad server for the request's ad string, or else the ad unit id; no ad is a no-fill error. */
    public static void load(String adUnitId, AdRequest request, Consumer<AdServer.Ad> loaded, Consumer<LoadAdError> failed) {
        AdServer.Ad ad = AdServer.find(request.getAdString() != null ? request.getAdString() : adUnitId);
        AdServer.post(() -> {
            if (ad != null) loaded.accept(ad);
            else failed.accept(LoadAdError.noFill());
        });
    }

    /** Showed, impression, paid, click if the user clicks, reward if given and watched, dismissed. */
    public static void show(AdServer.Ad ad, ResponseInfo info, Supplier<FullScreenContentCallback> callback,
                            Supplier<OnPaidEventListener> paid, Runnable reward) {
        post(callback, FullScreenContentCallback::onAdShowedFullScreenContent);
        post(callback, FullScreenContentCallback::onAdImpression);
        post(paid, listener -> listener.onPaidEvent(info.adValue()));
        if (ad.clicks) post(callback, FullScreenContentCallback::onAdClicked);
        if (reward != null && ad.watchesToEnd) AdServer.post(reward);
        post(callback, FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    /** Reads the listener when the event runs, so one set or cleared meanwhile counts. */
    static <T> void post(Supplier<T> listener, Consumer<T> event) {
        AdServer.post(() -> {
            T current = listener.get();
            if (current != null) event.accept(current);
        });
    }
}
