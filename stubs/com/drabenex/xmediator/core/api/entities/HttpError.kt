// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.api.entities

/** A failed HTTP call: the status code when a response came, and what went wrong. */
data class HttpError(val code: Int?, val message: String?)
