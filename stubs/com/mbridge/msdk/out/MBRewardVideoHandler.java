// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends StandInRewardVideoHandler {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        request();
    }

    public boolean isReady() {
        return adReady();
    }

    public void show() {
        present(null);
    }

    public void show(String rewardId) {
        present(rewardId);
    }
}
