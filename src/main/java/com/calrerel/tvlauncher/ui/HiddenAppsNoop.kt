/*
 * Shared no-op callback for actions that need no effect.
 */
package com.calrerel.tvlauncher.ui

private object HiddenAppsNoop : () -> Unit {
    override fun invoke() = Unit
}
