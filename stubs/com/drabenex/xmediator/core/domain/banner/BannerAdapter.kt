// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

interface BannerAdapter : Loadable, Embeddable
