/*
 * Logs every class request and throws ClassNotFoundException for blocked names, delegating
 * everything else to the standard ClassLoader lookup through its parent.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

// Fails loading of any class whose name is contained in blockedClass.
class InterceptingClassLoader(
    parent: ClassLoader,
    private val blockedClass: String
) : ClassLoader(parent) {

    @Throws(ClassNotFoundException::class)
    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        val category = LogTags.maxDebugCategory
        XMediatorLogger.debug(category) { "InterceptingClassLoader class: $name" }

        // AppLovin classes get an extra debug line besides the generic one.
        if (name.contains("com.applovin")) {
            XMediatorLogger.debug(category) { "CL loading class: $name" }
        }

        // Substring test on blockedClass: with blockedClass "a.B,c.D", "a.B" is blocked but "a.Bx"
        // is not.
        if (blockedClass.contains(name)) {
            XMediatorLogger.info(category) { "CL throwing CNF: $name" }
            throw ClassNotFoundException(name)
        }

        return super.loadClass(name, resolve)
    }
}
