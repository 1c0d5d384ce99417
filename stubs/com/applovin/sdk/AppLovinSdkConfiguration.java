// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.sdk;

/** What the SDK reports once initialized. */
public final class AppLovinSdkConfiguration {
    private final AppLovinSdkInitializationConfiguration initConfig;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initConfig) {
        this.initConfig = initConfig;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{" + initConfig + "}";
    }
}
