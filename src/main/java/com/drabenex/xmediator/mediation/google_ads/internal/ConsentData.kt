/*
 * Nullable consent signals for one request, read by applyConsent.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

internal data class ConsentData(val hasUserConsent: Boolean?, val doNotSell: Boolean?, val isChildDirected: Boolean?, val economicArea: String?, val reset: Boolean?)
