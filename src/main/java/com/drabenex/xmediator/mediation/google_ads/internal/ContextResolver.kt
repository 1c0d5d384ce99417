/*
 * Picks the Context for an ad load. It returns the activity when useActivityContext is set and the
 * activity is still reachable, and otherwise the application context.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

internal object ContextResolver {
    fun resolveContext(
        loadParams: LoadParams,
        activityWeakReference: WeakReference<Activity>,
        applicationContext: Context
    ): Context {
        return if (loadParams.useActivityContext) {
            activityWeakReference.get() ?: applicationContext
        } else {
            applicationContext
        }
    }
}
