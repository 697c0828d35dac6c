/*
 * Draws one wallpaper entry as a stack of full-screen layers, where each later Box paints over the
 * earlier ones. An entry with a uri gets a backdrop brush, a bitmap decoded to the viewport size
 * and, for the selected mp4 wallpaper, a live video player; a failed image decode adds a message.
 * An entry without a uri paints the brush for its key, plus two accent glows unless the key starts
 * with "solid-". Every entry then gets the shared overlays: a darkness gradient, a solid colour
 * for "solid-" keys, and an optional vignette.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.accentColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WallpaperRendererContent(
    private val context: Context,
    private val playVideo: Boolean,
    private val selectedUri: Uri?,
    private val appearance: Appearance,
    private val viewport: MutableState<IntSize>,
) {
    @Composable
    operator fun invoke(entry: Pair<String, Uri?>) {
        val key = entry.first
        val uri = entry.second
        Box(Modifier.fillMaxSize()) {
            if (uri != null) {
                // Keyed on the uri and the viewport size, so a change to either drops the old
                // bitmap and failure flag instead of showing a bitmap decoded for another size.
                val imageBitmap = remember(uri, viewport.value) { mutableStateOf<Bitmap?>(null) }
                val loadFailed = remember(uri, viewport.value) { mutableStateOf(false) }
                // Only looked up again when the context or uri changes; a viewport change reuses
                // the same file.
                val wallpaperFile = remember(context, uri) { managedWallpaperFile(context, uri) }
                // A null file gives a null extension, and the nullable equals then returns false,
                // so a uri with no managed file takes the content resolver path.
                val isVideo = wallpaperFile?.extension.equals("mp4", ignoreCase = true)
                val targetViewportSize = viewport.value
                // Restarts whenever one of these keys changes, and cancels any decode still
                // running for the previous keys.
                LaunchedEffect(uri, isVideo, targetViewportSize) {
                    if (isVideo) {
                        loadFailed.value = false
                        // The video branch only makes a thumbnail from the managed file and never
                        // sets loadFailed, so a null thumbnail just leaves the backdrop showing.
                        imageBitmap.value = WallpaperThumbnail.loadBitmap(
                            source = wallpaperFile ?: return@LaunchedEffect,
                            viewportSize = targetViewportSize,
                            isVideo = true,
                        )
                        return@LaunchedEffect
                    }
                    // runCatching turns any exception from opening or decoding into null, and a
                    // null descriptor also gives null, so both cases reach the failure branch; use
                    // closes the descriptor after decoding.
                    val decodedBitmap = withContext(Dispatchers.IO) {
                        runCatching {
                            context.contentResolver.openFileDescriptor(uri, "r")?.use {
                                WallpaperThumbnail.loadBitmap(
                                    pfd = it,
                                    viewportSize = targetViewportSize,
                                    isVideo = false,
                                )
                            }
                        }.getOrNull()
                    }
                    if (decodedBitmap != null) {
                        imageBitmap.value = decodedBitmap
                        loadFailed.value = false
                    } else {
                        imageBitmap.value = null
                        loadFailed.value = true
                    }
                }
                // Always painted under the image, so the screen stays covered while decoding runs
                // or after it fails.
                Box(Modifier.fillMaxSize().background(wallpaperBrush("midnight")))
                val bitmap = imageBitmap.value
                if (bitmap != null) {
                    // Crop scales the bitmap to fill the whole viewport and trims whatever
                    // overflows, keeping the aspect ratio.
                    Image(
                        bitmap.asImageBitmap(),
                        null,
                        Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        filterQuality = FilterQuality.Medium,
                    )
                }
                // The video only plays for the wallpaper that is currently selected
                if (isVideo && playVideo && wallpaperFile != null && uri == selectedUri) {
                    // Placed after the thumbnail, so the player covers it when it draws.
                    VideoWallpaperPlayer(
                        wallpaperFile,
                        appearance.wallpaperPlaybackSpeed,
                        Modifier.fillMaxSize(),
                    )
                }
                if (loadFailed.value) {
                    Text(
                        text = "This image is unavailable. Choose another wallpaper.",
                        modifier = Modifier.align(Alignment.Center).padding(20.dp),
                        color = SquiffyColors.textPrimary,
                    )
                }
            } else {
                Box(Modifier.fillMaxSize().background(wallpaperBrush(key)))
                if (!key.startsWith("solid-")) {
                    // The glow centres and radii are fixed pixel values and do not scale with the
                    // viewport.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.radialGradient(
                                listOf(accentColor(appearance).copy(alpha = 0.26f), Color.Transparent),
                                center = Offset(1300f, 40f),
                                radius = 1050f,
                            ),
                        ),
                    )
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.radialGradient(
                                listOf(accentColor(appearance).copy(alpha = 0.15f), Color.Transparent),
                                center = Offset(90f, 870f),
                                radius = 1000f,
                            ),
                        ),
                    )
                }
            }
            // Alphas come from backgroundDarkness. At 0.5 they are 0.275, 0.35 and 0.64 from top
            // to bottom. At 0 the clamps give 0.08, 0.08 and 0.14. At 1 the caps give 0.55, 0.65
            // and 0.78.
            if (!key.startsWith("solid-")) {
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(
                                SquiffyColors.background.copy(
                                    alpha = (appearance.backgroundDarkness * 0.55f).coerceIn(0.08f, 0.55f),
                                ),
                                SquiffyColors.background.copy(
                                    alpha = (appearance.backgroundDarkness * 0.7f).coerceIn(0.08f, 0.65f),
                                ),
                                SquiffyColors.background.copy(
                                    alpha = (appearance.backgroundDarkness + 0.14f).coerceAtMost(0.78f),
                                ),
                            ),
                        ),
                    ),
                )
            }
            // Applies to any "solid-" key, with or without a uri, and paints the chosen colour
            // over the key's brush.
            if (key.startsWith("solid-") && appearance.backgroundColor != null) {
                Box(Modifier.fillMaxSize().background(Color(appearance.backgroundColor)))
            }
            if (appearance.showVignette && !key.startsWith("solid-")) {
                // No centre is given, so the gradient starts from the middle of the box and
                // darkens toward the edges.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.radialGradient(
                            listOf(Color.Transparent, SquiffyColors.background.copy(alpha = 0.28f)),
                            radius = 1200f,
                        ),
                    ),
                )
            }
        }
    }
}
