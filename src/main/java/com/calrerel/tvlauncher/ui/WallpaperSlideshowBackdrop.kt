/*
 * Shows a rotating backdrop of user-chosen wallpaper images behind a dark scrim and an optional
 * vignette. It only advances while the home screen is showing and the lifecycle is resumed. A
 * launched effect walks the slides in the order from WallpaperSlideOrder and decodes each file off
 * the main thread at a reduced size. It publishes the result to Compose state, which a Crossfade
 * draws. If no slide decodes, the effect stops and a help message appears instead.
 */
package com.calrerel.tvlauncher.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.calrerel.tvlauncher.data.WallpaperSlideshowImages
import com.calrerel.tvlauncher.model.MotionPreset
import com.calrerel.tvlauncher.model.WallpaperSlideOrder
import com.calrerel.tvlauncher.model.WallpaperSlideTransition
import com.calrerel.tvlauncher.model.WallpaperSlideshow
import com.calrerel.tvlauncher.model.slideDelayMillis
import com.calrerel.tvlauncher.model.slideshowMayAdvance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun WallpaperSlideshowBackdrop(
    slideshow: WallpaperSlideshow,
    onHome: Boolean,
    preset: MotionPreset,
    scrimAlpha: Float = 0.42f,
    showVignette: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Seeded from the current state so the first composition is correct before any lifecycle event
    // arrives.
    var resumed by remember(lifecycle) {
        mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    // Every lifecycle event re-reads the state, so both pausing and resuming flip the key that
    // restarts the slideshow effect below.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, _ ->
            resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Both state holders are keyed on this capped list, so a changed slide list drops the old
    // bitmap and clears the failure flag.
    val slides = slideshow.slides.take(WallpaperSlideshow.MAX_SLIDES)
    var bitmap by remember(slides) { mutableStateOf<Bitmap?>(null) }
    var failed by remember(slides) { mutableStateOf(false) }

    // When any key changes, the running loop is cancelled and restarted. If advancing is not
    // allowed, the effect returns at once and the last bitmap stays on screen, frozen.
    LaunchedEffect(slides, slideshow.intervalSeconds, slideshow.shuffle, onHome, resumed) {
        if (!slideshowMayAdvance(onHome, resumed) || slides.isEmpty()) return@LaunchedEffect
        // Built fresh on each restart, so pausing and resuming begins a new order.
        val order = WallpaperSlideOrder(slides.size, slideshow.shuffle)
        while (true) {
            // Taken before decoding and passed to slideDelayMillis with the time after the load,
            // so the helper sees how long the load took.
            val startedAt = SystemClock.elapsedRealtime()
            var loaded: Bitmap? = null
            // Try each slide once before reporting that no image could be loaded.
            repeat(slides.size) {
                // repeat cannot break early, so later iterations do nothing once a slide has
                // loaded.
                if (loaded != null) return@repeat
                val slide = slides[order.next()]
                loaded = withContext(Dispatchers.IO) {
                    val file = WallpaperSlideshowImages.privateFile(context, slide)
                        ?: return@withContext null
                    runCatching {
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(file.path, bounds)
                        // A failed bounds decode leaves non-positive sizes, so unreadable files
                        // are rejected here along with huge images.
                        if (bounds.outWidth !in 1..16384 ||
                            bounds.outHeight !in 1..16384 ||
                            bounds.outWidth.toLong() * bounds.outHeight > 100_000_000L
                        ) {
                            return@runCatching null
                        }
                        // Downsample by powers of two until the decoded image is at most about 4 megapixels.
                        var sample = 1
                        // For example, 8000x6000 is 48,000,000 pixels: sample 2 gives 12,000,000
                        // and sample 4 gives 3,000,000, so the image decodes at 2000x1500.
                        while ((bounds.outWidth.toLong() * bounds.outHeight) / sample / sample > 4_000_000L) {
                            sample *= 2
                        }
                        BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply {
                            inSampleSize = sample
                            // RGB_565 uses two bytes per pixel and has no alpha, which is
                            // acceptable for an opaque, cropped backdrop.
                            inPreferredConfig = Bitmap.Config.RGB_565
                        })
                    }.getOrNull()
                }
            }
            // Every slide was tried once without success, so the loop ends. It runs again only
            // when a key such as the slide list or the resumed state changes.
            if (loaded == null) {
                bitmap = null
                failed = true
                return@LaunchedEffect
            }
            failed = false
            bitmap = loaded
            delay(
                slideDelayMillis(
                    startedAt,
                    slideshow.intervalSeconds,
                    SystemClock.elapsedRealtime(),
                ),
            )
        }
    }

    // This solid color is what shows before the first bitmap loads or after loading fails.
    Box(modifier.background(Color(0xFF101820))) {
        // A duration of 0 switches images instantly when the transition is not FADE or motion is
        // OFF.
        Crossfade(
            targetState = bitmap,
            modifier = Modifier.fillMaxSize(),
            animationSpec = tween(
                durationMillis = if (
                    slideshow.transition == WallpaperSlideTransition.FADE &&
                    preset != MotionPreset.OFF
                ) 450 else 0,
            ),
            label = "slideshow",
        ) { image ->
            if (image != null) {
                Image(
                    bitmap = image.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // With the default scrimAlpha of 0.42, the gradient alphas run from 0.231 at the top
        // through 0.294 to 0.56 at the bottom.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = (scrimAlpha * 0.55f).coerceIn(0.08f, 0.55f)),
                            Color.Black.copy(alpha = (scrimAlpha * 0.7f).coerceIn(0.08f, 0.65f)),
                            Color.Black.copy(alpha = (scrimAlpha + 0.14f).coerceAtMost(0.78f)),
                        ),
                    ),
                ),
        )
        if (showVignette) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.28f)),
                            radius = 1200f,
                        ),
                    ),
            )
        }
        // This also covers an empty slide list, where the effect never loads anything and failed
        // stays false.
        if (failed || slides.isEmpty()) {
            Text(
                text = "Slideshow images are unavailable. Choose images in Wallpaper settings.",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
            )
        }
    }
}
