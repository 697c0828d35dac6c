/*
 * Draws a tile that shows the wallpaper playback speed and moves it through a fixed list of speeds
 * on each click.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calrerel.tvlauncher.model.Appearance

internal class WallpaperLoopSpeedItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        SquiffyCycleTile(
            title = "WALLPAPER LOOP SPEED",
            value = "${appearance.wallpaperPlaybackSpeed}x · video / GIF",
            onClick = remember(viewModel) {
                {
                    viewModel.updateAppearance { current ->
                        val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
                        // The lookup is by exact float equality, so a stored speed not in the list
                        // gives -1.
                        val index = speeds.indexOf(current.wallpaperPlaybackSpeed)
                        // A value of -1 becomes (−1+1)%6 = 0, which resets the speed to 0.5. At 2f
                        // (index 5), 6%6 = 0 also wraps back to 0.5.
                        current.copy(wallpaperPlaybackSpeed = speeds[(index + 1) % speeds.size])
                    }
                }
            },
        )
    }
}
