// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
