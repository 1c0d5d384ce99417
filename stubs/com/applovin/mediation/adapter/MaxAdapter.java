// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation.adapter;

public interface MaxAdapter {
    /**
     * The SDK's enum also has INITIALIZING, INITIALIZED_SUCCESS and other states.
     */
    enum InitializationStatus {
        NOT_INITIALIZED,
        INITIALIZED_FAILURE
    }
}
