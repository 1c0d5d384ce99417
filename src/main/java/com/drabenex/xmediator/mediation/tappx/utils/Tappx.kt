/*
 * Holds the Tappx log category and a short UUID form; for example, "123e4567-e89b-..." shortens to
 * "123e4567", the part before the first hyphen.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.logging.Category
import java.util.UUID

internal val Category.Companion.tappx: Category get() = Category("Tappx")

/** The UUID's first eight characters, enough to tell log lines apart. */
internal fun UUID.short(): String = toString().take(8)
