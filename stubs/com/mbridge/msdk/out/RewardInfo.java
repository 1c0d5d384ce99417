// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

/** What a closed full-screen ad earned: whether it was watched to the end, and the reward id shown with. */
public class RewardInfo {
    private final boolean completeView;
    private final String rewardId;

    RewardInfo(boolean completeView, String rewardId) {
        this.completeView = completeView;
        this.rewardId = rewardId;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    @Override
    public String toString() {
        return "RewardInfo{completeView=" + completeView + ", rewardId='" + rewardId + "'}";
    }
}
