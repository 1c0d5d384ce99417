// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.impl;

import com.applovin.mediation.MaxError;

public final class StandInMaxError implements MaxError {
    /** The SDK's no-fill error. */
    public static final int NO_FILL = 204;
    /** A show with no loaded ad. */
    public static final int AD_NOT_READY = -24;

    private final int code;
    private final String message;
    private final String adUnitId;

    public StandInMaxError(int code, String message, String adUnitId) {
        this.code = code;
        this.message = message;
        this.adUnitId = adUnitId;
    }

    public static StandInMaxError noFill(String adUnitId) {
        return new StandInMaxError(NO_FILL, "No Fill", adUnitId);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getMediatedNetworkErrorCode() {
        // Always 0, and the message below always empty, whereas the SDK gives the mediated
        // network's own code and message.
        return 0;
    }

    @Override
    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    @Override
    public String getWaterfall() {
        return "{ adUnitId: " + adUnitId + ", served by: none }";
    }
}
