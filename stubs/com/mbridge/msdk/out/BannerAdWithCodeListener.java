// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

public interface BannerAdWithCodeListener {
    void onLoadSuccessed(MBridgeIds ids);

    void onLoadFailedWithCode(MBridgeIds ids, int errorCode, String errorMessage);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
