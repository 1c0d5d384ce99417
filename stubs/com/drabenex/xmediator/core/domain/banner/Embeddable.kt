// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

interface Embeddable {
    var view: View?
    var showListener: AdapterShowListener?
    /** True when the adapter itself reports the network impression. */
    var networkImpressionAware: Boolean
}
