// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.utils.logging

/** A log category; each module names its own as extension properties on the companion. */
class Category(val name: String) {
    override fun toString() = name

    companion object
}
