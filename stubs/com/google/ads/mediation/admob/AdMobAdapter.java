// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.ads.mediation.admob;

/** The key under which the adapters hand extras (consent, placement id) to Google's own network. */
public final class AdMobAdapter {
}
