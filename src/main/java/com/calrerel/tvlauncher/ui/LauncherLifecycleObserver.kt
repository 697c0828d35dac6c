/*
 * Turns Android lifecycle callbacks into calls to onLauncherLifecycleEvent. Each call carries the
 * wallpaper player holders, texture view, video file, playback speed and rendering flag captured
 * from the launcher screen.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import android.view.TextureView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Forwards lifecycle events, together with the values captured from the launcher screen,
 * to [onLauncherLifecycleEvent].
 */
internal class LauncherLifecycleObserver(
    val activePlayer: MutableState<LoopingWallpaperPlayer?>,
    val player: Ref.ObjectRef<LoopingWallpaperPlayer?>,
    val lifecycleOwner: LifecycleOwner,
    val scope: DisposableEffectScope,
    val context: Context,
    val textureView: TextureView,
    val file: File,
    val speed: Float,
    val rendering: MutableState<Boolean>,
) : LifecycleEventObserver {
    /**
     * Every event is passed straight through, with the captured values first and the source and
     * event last. The player sits in an ObjectRef and the other holders are mutable states, so any
     * change the handler makes to them is seen by later events and by code that shares those
     * holders.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        onLauncherLifecycleEvent(activePlayer, player, lifecycleOwner, scope, context, textureView, file, speed, rendering, source, event)
    }
}
