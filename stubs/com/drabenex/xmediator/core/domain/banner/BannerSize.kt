// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.banner

enum class BannerSize { Phone, Tablet, Mrec }
