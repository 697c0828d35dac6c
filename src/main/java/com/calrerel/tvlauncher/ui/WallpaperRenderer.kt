package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import com.calrerel.tvlauncher.model.Appearance
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The static or video wallpaper of [appearance], cross-faded when it changes. A video plays only
 * while [animate] is true.
 */
@Composable
internal fun WallpaperRenderer(appearance: Appearance, animate: Boolean) {
    val context = LocalContext.current
    val viewport = remember { mutableStateOf(IntSize.Zero) }
    val uri = appearance.customWallpaperUri?.let(Uri::parse)
    val content = WallpaperRendererContent(context, animate, uri, appearance, viewport)
    Box(Modifier.fillMaxSize().onSizeChanged { viewport.value = it }) {
        Crossfade(appearance.wallpaperId to uri, label = "wallpaper") { content(it) }
    }
}

/** The built-in wallpapers; an unknown id draws "midnight". */
internal fun wallpaperBrush(id: String): Brush = when (id) {
    "solid-dark" -> SolidColor(Color(0xFF0C0E11))
    "solid-light" -> SolidColor(Color(0xFFE6E9ED))
    else -> Brush.linearGradient(
        when (id) {
            "ocean" -> listOf(Color(0xFF0D3440), Color(0xFF071419))
            "ember" -> listOf(Color(0xFF40190D), Color(0xFF140A08))
            "slate" -> listOf(Color(0xFF2B3843), Color(0xFF0E1317))
            "aurora" -> listOf(Color(0xFF0F3D31), Color(0xFF0A1322))
            "purple" -> listOf(Color(0xFF2D1C4A), Color(0xFF0E0A18))
            "horizon" -> listOf(Color(0xFF45291A), Color(0xFF101826))
            else -> listOf(Color(0xFF151B26), Color(0xFF06080C))
        },
    )
}

/**
 * The file behind a file: URI when it lies in the app's managed asset folder, where synced and
 * restored wallpapers, icons and fonts are kept; null for any other URI.
 */
internal fun managedWallpaperFile(context: Context, uri: Uri): File? {
    if (uri.scheme != "file") return null
    val file = runCatching { File(uri.path ?: return null).canonicalFile }.getOrNull() ?: return null
    val folder = File(context.filesDir, "tv-sync-assets").canonicalPath + File.separator
    return file.takeIf { it.path.startsWith(folder) && it.isFile }
}

/** The first frame of a video file, or null when it has none or cannot be read. */
internal fun extractVideoFrame(file: File): Bitmap? = videoFrame { setDataSource(file.path) }

private inline fun videoFrame(source: MediaMetadataRetriever.() -> Unit): Bitmap? = MediaMetadataRetriever().run {
    try {
        source()
        getFrameAtTime(0)
    } finally {
        release()
    }
}

internal fun Context.decodeWallpaper(uri: Uri?, width: Int, height: Int): Bitmap? =
    uri?.let { contentResolver.openFileDescriptor(it, "r") }
        ?.use { WallpaperThumbnail.loadBitmap(it, IntSize(width, height), isVideo = false) }

/** A custom tile icon; only managed files are read. */
internal fun decodeManagedIcon(context: Context, uri: String): Bitmap? =
    managedWallpaperFile(context, Uri.parse(uri))?.let { BitmapFactory.decodeFile(it.path) }

/**
 * The part of a [width] x [height] image that fills the [viewport] when cropped around its
 * centre, with the largest power-of-two sample that still leaves at least the viewport's pixels.
 * A viewport not measured yet counts as 1920 x 1080.
 */
internal fun wallpaperDecodePlan(width: Int, height: Int, viewport: IntSize): WallpaperDecodePlan {
    val viewWidth = viewport.width.takeIf { it > 0 } ?: 1920
    val viewHeight = viewport.height.takeIf { it > 0 } ?: 1080
    val cropWidth = minOf(width.toLong(), height.toLong() * viewWidth / viewHeight).toInt().coerceAtLeast(1)
    val cropHeight = minOf(height.toLong(), width.toLong() * viewHeight / viewWidth).toInt().coerceAtLeast(1)
    var sample = 1
    while (cropWidth / (sample * 2) >= viewWidth && cropHeight / (sample * 2) >= viewHeight) sample *= 2
    return WallpaperDecodePlan((width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, sample)
}

/** Decodes wallpapers and video stills at the size of the screen, not of the source. */
internal object WallpaperThumbnail {
    suspend fun loadBitmap(source: File, viewportSize: IntSize, isVideo: Boolean): Bitmap? =
        withContext(Dispatchers.IO) {
            runCatching {
                ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY)
                    .use { loadBitmap(it, viewportSize, isVideo) }
            }.getOrNull()
        }

    fun loadBitmap(pfd: ParcelFileDescriptor, viewportSize: IntSize, isVideo: Boolean): Bitmap? {
        if (isVideo) return videoFrame { setDataSource(pfd.fileDescriptor) }
        @Suppress("DEPRECATION")
        val decoder = BitmapRegionDecoder.newInstance(pfd.fileDescriptor, false) ?: return null
        return try {
            val plan = wallpaperDecodePlan(decoder.width, decoder.height, viewportSize)
            decoder.decodeRegion(
                Rect(plan.left, plan.top, plan.left + plan.width, plan.top + plan.height),
                BitmapFactory.Options().apply { inSampleSize = plan.sample },
            )
        } finally {
            decoder.recycle()
        }
    }
}
