// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

/** Why a load failed; the adapters pass on its ordinal and name. */
public enum TappxAdError {
    INTERNAL_ERROR,
    NETWORK_ERROR,
    NO_FILL
}
