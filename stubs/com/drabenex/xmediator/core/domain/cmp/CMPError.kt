// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.cmp

sealed class CMPError {
    data class ShowPrivacyFormFailed(val code: Int, val message: String?) : CMPError()
    data class RequirementsUpdateFailed(val code: Int, val message: String?) : CMPError()
}
