// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.utils.logging

/** Prints "[category] message" lines. */
object XMediatorLogger {
    fun debug(category: Category, message: () -> String) = print("D", category, message)
    fun info(category: Category, message: () -> String) = print("I", category, message)
    fun warning(category: Category, message: () -> String) = print("W", category, message)
    fun error(category: Category, message: () -> String) = print("E", category, message)

    private fun print(level: String, category: Category, message: () -> String) {
        println("$level [$category] ${message()}")
    }
}
