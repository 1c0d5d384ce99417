// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.StandInFullScreenHandler;

/** Not an SDK class: hands the shared full-screen events to a NewInterstitialWithCodeListener. */
public abstract class StandInNewInterstitialHandler extends StandInFullScreenHandler {
    private NewInterstitialWithCodeListener listener;

    protected StandInNewInterstitialHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    protected final void listen(NewInterstitialWithCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadFailed(int code, String message) {
        if (listener != null) listener.onResourceLoadFailWithCode(ids, code, message);
    }

    @Override
    protected void campaignLoaded() {
        if (listener != null) listener.onLoadCampaignSuccess(ids);
    }

    @Override
    protected void resourcesReady() {
        if (listener != null) listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void showFailed(int code, String message) {
        if (listener != null) listener.onShowFailWithCode(ids, code, message);
    }

    @Override
    protected void shown() {
        if (listener != null) listener.onAdShow(ids);
    }

    @Override
    protected void clicked() {
        if (listener != null) listener.onAdClicked(ids);
    }

    @Override
    protected void completed() {
        if (listener != null) listener.onVideoComplete(ids);
    }

    /**
     * onEndcardShow and onAdCloseWithNIReward are never raised here, while the Mintegral SDK can
     * raise them during and after a show.
     */
    @Override
    protected void closed(RewardInfo rewardInfo) {
        if (listener != null) listener.onAdClose(ids, rewardInfo);
    }
}
