// Stand-in for the Mintegral SDK (com.mbridge.msdk), which can't be had here. Called members only.
package com.mbridge.msdk.out;

import standin.AdServer;

/**
 * Not an SDK class: the load and show work the stand-in's full-screen handlers share. Ads come
 * from standin.AdServer by unit id. Every callback is posted, and the subclass reads its listener
 * when the callback runs, so a listener detached meanwhile hears nothing.
 */
public abstract class StandInFullScreenHandler {
    /** The error code of a load that no ad fills. */
    public static final int NO_FILL = 204;
    /** The error code of a show with no loaded ad. */
    public static final int NOT_READY = 205;
    private static int requests;

    protected final MBridgeIds ids;
    private final String unitId;
    private AdServer.Ad ad;
    private boolean ready;
    private String requestId;

    protected StandInFullScreenHandler(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public String getCreativeIdWithUnitId() {
        return ad == null ? null : ad.creativeId;
    }

    public String getRequestId() {
        return requestId;
    }

    protected final boolean adReady() {
        return ready;
    }

    /** The campaign comes first; its resources are ready in a later callback. */
    protected final void request() {
        AdServer.post(() -> {
            // No network request is made; the unit's ad comes from standin.AdServer.find.
            AdServer.Ad found = AdServer.find(unitId);
            if (found == null) {
                loadFailed(NO_FILL, "no fill for unit " + unitId);
                return;
            }
            ad = found;
            requestId = unitId + "-" + (++requests);
            campaignLoaded();
            AdServer.post(() -> {
                ready = true;
                resourcesReady();
            });
        });
    }

    /** Shown once: displayed, clicked if the user clicks, completed if watched, closed. */
    protected final void present(String rewardId) {
        if (!ready) {
            AdServer.post(() -> showFailed(NOT_READY, "no ad ready for unit " + unitId));
            return;
        }
        ready = false;
        AdServer.Ad shown = ad;
        // Nothing is drawn: in this stub the show is only these posted callbacks, where the
        // Mintegral SDK opens a full-screen ad.
        AdServer.post(this::shown);
        if (shown.clicks) {
            AdServer.post(this::clicked);
        }
        if (shown.watchesToEnd) {
            AdServer.post(this::completed);
        }
        AdServer.post(() -> closed(new RewardInfo(shown.watchesToEnd, rewardId)));
    }

    protected abstract void loadFailed(int code, String message);

    protected abstract void campaignLoaded();

    protected abstract void resourcesReady();

    protected abstract void showFailed(int code, String message);

    protected abstract void shown();

    protected abstract void clicked();

    protected abstract void completed();

    protected abstract void closed(RewardInfo rewardInfo);
}
