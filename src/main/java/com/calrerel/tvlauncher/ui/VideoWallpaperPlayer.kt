package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Loops [file] silently at [speed] while the launcher is resumed. The view stays clear until the
 * first frame is drawn, so the still beneath it shows while the video loads or if it fails.
 */
@Composable
internal fun VideoWallpaperPlayer(file: File, speed: Float, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val activePlayer = remember { mutableStateOf<LoopingWallpaperPlayer?>(null) }
    val rendering = remember { mutableStateOf(false) }
    val textureView = remember(context) { TextureView(context) }
    AndroidView({ textureView }, modifier, update = { it.alpha = if (rendering.value) 1f else 0f })
    DisposableEffect(lifecycleOwner, file, speed) {
        val player = Ref.ObjectRef<LoopingWallpaperPlayer?>()
        val observer = LauncherLifecycleObserver(
            activePlayer, player, lifecycleOwner, this, context, textureView, file, speed, rendering,
        )
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoWallpaperDisposable(lifecycleOwner, observer, player, this, activePlayer)
    }
}

/** A muted MediaPlayer looping one file onto [surface]; [rendering] turns true at its first frame. */
internal class LoopingWallpaperPlayer(
    file: File,
    private val surface: Surface,
    speed: Float,
    private val rendering: MutableState<Boolean>,
) {
    private val player = MediaPlayer()

    init {
        try {
            player.setDataSource(file.path)
            player.setSurface(surface)
            player.isLooping = true
            player.setVolume(0f, 0f)
            player.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) rendering.value = true
                false
            }
            player.setOnPreparedListener {
                it.playbackParams = it.playbackParams.setSpeed(speed)
                it.start()
            }
            player.prepareAsync()
        } catch (error: Exception) {
            release()
            throw error
        }
    }

    fun release() {
        rendering.value = false
        player.release()
        surface.release()
    }
}

/** Only a resume starts a player and only a pause or the end releases one. */
internal fun wallpaperVideoAction(event: Lifecycle.Event, hasPlayer: Boolean): WallpaperVideoAction = when {
    event == Lifecycle.Event.ON_RESUME && !hasPlayer -> WallpaperVideoAction.PREPARE
    (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) && hasPlayer -> WallpaperVideoAction.RELEASE
    else -> WallpaperVideoAction.NONE
}

internal fun onLauncherLifecycleEvent(
    activePlayer: MutableState<LoopingWallpaperPlayer?>,
    player: Ref.ObjectRef<LoopingWallpaperPlayer?>,
    lifecycleOwner: LifecycleOwner,
    scope: DisposableEffectScope,
    context: Context,
    textureView: TextureView,
    file: File,
    speed: Float,
    rendering: MutableState<Boolean>,
    source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    when (wallpaperVideoAction(event, player.element != null)) {
        WallpaperVideoAction.PREPARE -> {
            // The surface may come later, or go and come back while the launcher stays resumed.
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                    if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        onLauncherLifecycleEvent(activePlayer, player, lifecycleOwner, scope, context, textureView, file, speed, rendering, source, Lifecycle.Event.ON_RESUME)
                    }
                }

                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                    releasePlayer(player, scope, activePlayer)
                    return true
                }

                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
            }
            val texture = textureView.surfaceTexture ?: return
            // A file the player cannot open leaves the still wallpaper in place.
            player.element = runCatching {
                LoopingWallpaperPlayer(file, Surface(texture), speed, rendering)
            }.getOrNull()
            activePlayer.value = player.element
        }
        WallpaperVideoAction.RELEASE -> releasePlayer(player, scope, activePlayer)
        WallpaperVideoAction.NONE -> Unit
    }
}

internal fun releasePlayer(
    player: Ref.ObjectRef<LoopingWallpaperPlayer?>,
    scope: DisposableEffectScope,
    activePlayer: MutableState<LoopingWallpaperPlayer?>,
) {
    player.element?.release()
    player.element = null
    activePlayer.value = null
}
