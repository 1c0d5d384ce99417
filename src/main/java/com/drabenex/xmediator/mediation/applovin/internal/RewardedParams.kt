/*
 * Carries the RewardedLoader that AppLovinRewardedAdapter reads when constructed.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class RewardedParams(val rewarded: RewardedLoader)
