/*
 * Produces a wallpaper bitmap, either one frame from a video file or an image decoded at the
 * current viewport size, and returns null whenever anything inside throws.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import java.io.File

internal fun loadWallpaper(
    isVideo: Boolean,
    customFile: File?,
    context: Context,
    custom: Uri?,
    viewport: MutableState<IntSize>,
): Bitmap? =
    runCatching {
        if (isVideo) {
            // A null customFile yields null without trying extraction.
            customFile?.let(::extractVideoFrame)
        } else {
            val size = viewport.value
            context.decodeWallpaper(custom, size.width, size.height)
        }
    }.getOrNull()
