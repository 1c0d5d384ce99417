// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.api.entities

enum class CMPDebugGeography { EEA, NotEEA, Disabled }
