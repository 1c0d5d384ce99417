// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

import android.content.Context;

/** Loads the unit's ad for a bid token won elsewhere. */
public class MBBidRewardVideoHandler extends StandInRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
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

    public void showFromBid(String rewardId) {
        present(rewardId);
    }
}
