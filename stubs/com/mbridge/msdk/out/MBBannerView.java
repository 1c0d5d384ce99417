// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.AdServer;

/**
 * A banner loaded from standin.AdServer by unit id. Once loaded and on screen it logs its
 * impression, then the click if the user clicks. Every callback is posted.
 */
public class MBBannerView extends RelativeLayout {
    private static int requests;

    private BannerAdWithCodeListener listener;
    private MBridgeIds ids;
    private String unitId;
    private AdServer.Ad ad;
    private String requestId;
    private boolean impressionPending;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setBannerAdListener(BannerAdWithCodeListener listener) {
        this.listener = listener;
    }

    public void load() {
        request();
    }

    /** Loads the unit's ad for a bid token won elsewhere. */
    public void loadFromBid(String bidToken) {
        // The bid token is ignored here; Mintegral loads the ad that token won.
        request();
    }

    public void release() {
        listener = null;
        ad = null;
        impressionPending = false;
    }

    public String getCreativeIdWithUnitId() {
        return ad == null ? null : ad.creativeId;
    }

    public String getRequestId() {
        return requestId;
    }

    private void request() {
        AdServer.post(() -> {
            AdServer.Ad found = AdServer.find(unitId);
            if (found == null) {
                if (listener != null) listener.onLoadFailedWithCode(ids, StandInFullScreenHandler.NO_FILL, "no fill for unit " + unitId);
                return;
            }
            ad = found;
            requestId = unitId + "-" + (++requests);
            impressionPending = true;
            if (listener != null) listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) displayed();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressionPending) displayed();
    }

    private void displayed() {
        impressionPending = false;
        boolean clicks = ad.clicks;
        AdServer.post(() -> {
            if (listener != null) listener.onLogImpression(ids);
        });
        // The click is simulated from the served ad's clicks flag, not from a touch;
        // showFullScreen, closeFullScreen and onCloseBanner are never raised by this stub.
        if (clicks) {
            AdServer.post(() -> {
                if (listener != null) listener.onClick(ids);
            });
            AdServer.post(() -> {
                if (listener != null) listener.onLeaveApp(ids);
            });
        }
    }
}
