// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography

data class CMPDebugSettings(val cmpDebugGeography: CMPDebugGeography?)

data class CMPParams(val isChildDirected: Boolean, val cmpDebugSettings: CMPDebugSettings? = null)
