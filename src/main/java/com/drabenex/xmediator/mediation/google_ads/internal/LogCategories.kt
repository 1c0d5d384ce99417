/*
 * Log categories for the Google adapters. Each read builds a new Category with the given name.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.googleAds get() = Category("GoogleAds")
internal val Category.Companion.bidResponseCache get() = Category("GoogleAds-BidResponseCache")
