/*
 * Serves as the result of a disposable effect and, on dispose, removes the given observer from the
 * owner's lifecycle so it stops receiving events.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
