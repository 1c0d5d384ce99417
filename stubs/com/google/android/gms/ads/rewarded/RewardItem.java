// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads.rewarded;

/** The reward earned; the adapters read nothing from it. */
public interface RewardItem {
}
