/*
 * The log category named "mintegral". Each read makes a new Category.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.mintegral: Category
    get() = Category("mintegral")
