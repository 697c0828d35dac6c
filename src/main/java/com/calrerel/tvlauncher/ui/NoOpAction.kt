package com.calrerel.tvlauncher.ui

/** Click action that does nothing. */
private object NoOpAction : () -> Unit {
    /**
     * Returns Unit, so an enabled click has no effect.
     */
    override fun invoke() = Unit
}
