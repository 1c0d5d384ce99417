// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

/** The core calls this instead of show(activity) when the app shows the ad for an ad space. */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
