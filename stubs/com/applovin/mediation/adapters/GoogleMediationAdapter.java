// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/** The mediated adapter for Google's network: whether it has started, and how that went. */
public class GoogleMediationAdapter implements MaxAdapter {
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static InitializationStatus status = InitializationStatus.NOT_INITIALIZED;
}
