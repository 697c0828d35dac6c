/*
 * Acts as the cleanup result of a disposable effect for a video wallpaper. On disposal it detaches
 * the lifecycle observer, then releases the looping player through the shared reference and the
 * active-player state.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

@Suppress("ktlint:standard:function-naming")
internal class VideoWallpaperDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: Ref.ObjectRef<LoopingWallpaperPlayer?>,
    private val scope: DisposableEffectScope,
    private val activePlayer: MutableState<LoopingWallpaperPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before release, so none of its lifecycle callbacks run once the
        // player is being torn down.
        lifecycleOwner.lifecycle.removeObserver(observer)
        releasePlayer(player, scope, activePlayer)
    }
}
