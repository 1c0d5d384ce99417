// Stand-in for the AppLovin/MAX SDK, which can't be had here: only the members the project calls.
package com.applovin.mediation;

/** The reward granted; the project reads none of its members. */
public interface MaxReward {
}
