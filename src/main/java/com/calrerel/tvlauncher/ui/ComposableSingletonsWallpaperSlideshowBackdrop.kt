package com.calrerel.tvlauncher.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * Holds one stable lambda instance, so passing it to the backdrop on recomposition does not
 * allocate a new function.
 */
object `ComposableSingletons$WallpaperSlideshowBackdropKt` {

    /**
     * Lambda-1: full-screen wallpaper layer, cropped to fill; draws nothing while the bitmap is null.
     * Parameters: Bitmap Composable
     */
    internal val lambda_1: @Composable (Bitmap?) -> Unit = { bitmap: Bitmap? ->
        if (bitmap != null) {
            // contentDescription is null, so accessibility services skip this decorative layer.
            // Crop scaling fills the whole screen without letterboxing, cutting off the edges
            // whose aspect ratio differs.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 1f
            )
        }
    }
}
