// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

/** Not an SDK class: hands the shared full-screen events to a RewardVideoWithCodeListener. */
public abstract class StandInRewardVideoHandler extends StandInFullScreenHandler {
    private RewardVideoWithCodeListener listener;

    protected StandInRewardVideoHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoWithCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadFailed(int code, String message) {
        if (listener != null) listener.onVideoLoadFailWithCode(ids, code, message);
    }

    @Override
    protected void campaignLoaded() {
        if (listener != null) listener.onLoadSuccess(ids);
    }

    @Override
    protected void resourcesReady() {
        if (listener != null) listener.onVideoLoadSuccess(ids);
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
        if (listener != null) listener.onVideoAdClicked(ids);
    }

    @Override
    protected void completed() {
        if (listener != null) listener.onVideoComplete(ids);
    }

    /**
     * onEndcardShow is never raised here, while the Mintegral SDK can raise it when an end card
     * appears.
     */
    @Override
    protected void closed(RewardInfo rewardInfo) {
        if (listener != null) listener.onAdClose(ids, rewardInfo);
    }
}
