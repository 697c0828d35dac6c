/*
 * Picks an accent colour from an image Uri by reading the image twice. The first read takes only
 * its bounds, and the second decodes a downsampled bitmap for Palette. Any read or decode failure
 * comes back as a failed Result.
 */
package com.calrerel.tvlauncher.ui

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.palette.graphics.Palette

import java.io.IOException

/** Derives a renderable accent without storing or retaining the wallpaper pixels. */
fun wallpaperAccentColor(model: LauncherViewModel, uri: Uri): Result<Int> = runCatching {
        val application = model.getApplication<Application>()
        // A bounds-only decode returns no bitmap and just fills outWidth and outHeight.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (application.contentResolver.openInputStream(uri)
            ?: throw IOException("Unable to read this image"))
            .use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Invalid image dimensions")
        // For example, a 4000x3000 image gives 4000/512 = 7, and an image under 512 pixels on both
        // sides gets 1.
        val sampleSize = (maxOf(bounds.outWidth, bounds.outHeight) / 512).coerceAtLeast(1)
        val bitmap = application.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(
                input,
                null,
                BitmapFactory.Options().apply { inSampleSize = sampleSize },
            )
        } ?: throw IOException("Unable to decode this image")
        val palette = Palette.from(bitmap).generate()
        // The vibrant swatch is preferred, then the dominant one, then the fixed fallback.
        val accent = palette.getVibrantColor(palette.getDominantColor(0xff90bacc.toInt()))
        bitmap.recycle()
        accent
    }
