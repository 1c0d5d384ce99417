// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** Loads the unit's ad for a bid token won elsewhere. */
public class MBBidNewInterstitialHandler extends StandInNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(NewInterstitialWithCodeListener listener) {
        listen(listener);
    }

    /**
     * The bid token is ignored here; Mintegral loads the ad that token won.
     */
    public void loadFromBid(String bidToken) {
        request();
    }

    public boolean isBidReady() {
        return adReady();
    }

    public void showFromBid() {
        present(null);
    }
}
