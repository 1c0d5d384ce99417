// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBNewInterstitialHandler extends StandInNewInterstitialHandler {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialWithCodeListener listener) {
        listen(listener);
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
}
