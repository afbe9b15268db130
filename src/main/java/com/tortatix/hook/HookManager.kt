/*
 * Exposes a JVM-static startHook entry point, and calling it has no effect.
 */
package com.tortatix.hook

object HookManager {
    @JvmStatic
    fun startHook() {
    }
}
