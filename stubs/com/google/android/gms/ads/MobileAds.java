// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.AdServer;

/**
 * The SDK's global state. Initializing readies the SDK and, unless disabled first, the mediation
 * adapter (here only Google's own, AdMobAdapter).
 */
public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean adapterInitializationDisabled;
    private static InitializationStatus initializationStatus;

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    /**
     * A null configuration is stored here, and getRequestConfiguration then returns null; the SDK
     * rejects null with IllegalArgumentException.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void disableMediationAdapterInitialization(Context context) { adapterInitializationDisabled = true; }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statuses = new LinkedHashMap<>();
        // The map always holds just these two fixed entries, while the SDK lists each adapter it
        // finds, with its own state.
        statuses.put("com.google.android.gms.ads.MobileAds", () -> AdapterStatus.State.READY);
        AdapterStatus.State adapterState = adapterInitializationDisabled ? AdapterStatus.State.NOT_READY : AdapterStatus.State.READY;
        statuses.put("com.google.ads.mediation.admob.AdMobAdapter", () -> adapterState);
        AdServer.post(() -> {
            initializationStatus = () -> statuses;
            if (listener != null) listener.onInitializationComplete(initializationStatus);
        });
    }

    /** Null until initialize completes. */
    public static InitializationStatus getInitializationStatus() { return initializationStatus; }
}
