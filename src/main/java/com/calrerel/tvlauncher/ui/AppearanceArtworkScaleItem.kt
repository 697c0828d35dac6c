/*
 * Renders the artwork size setting as a cycle tile that shows the stored scale as a whole
 * percentage, and steps that scale through the view model on each click.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceArtworkScaleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // toInt truncates rather than rounds, so a scale of 0.755 shows as 75%.
        val value = "${(appearance.artworkScale * 100).toInt()}%"
        val onClick = remember(viewModel) {
            {
                viewModel.updateAppearance {
                    // The scale is read inside the update, so each click steps from the latest
                    // stored value; 0.95 is capped to 1.0 rather than 1.05, and the click after
                    // that returns to 0.4.
                    val cur = it.artworkScale
                    // Steps up by 10% and wraps back to 40% once full size is reached
                    val next = if (cur >= 1f) 0.4f else (cur + 0.1f).coerceAtMost(1f)
                    it.copy(artworkScale = next)
                }
            }
        }
        SquiffyCycleTile("ARTWORK SIZE", value, onClick)
    }
}
