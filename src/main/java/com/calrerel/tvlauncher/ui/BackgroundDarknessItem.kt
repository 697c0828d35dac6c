/*
 * Draws a tile that shows the background darkness as a percentage and steps it to the next level
 * on each click.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calrerel.tvlauncher.model.Appearance

internal class BackgroundDarknessItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        SquiffyCycleTile(
            title = "BACKGROUND DARKNESS",
            value = "${(appearance.backgroundDarkness * 100).toInt()}%",
            onClick = remember(viewModel) {
                {
                    // From 0.25 each click adds 0.15 until the value reaches 0.7 or more, then the
                    // next click wraps it back to 0.25. Any stored value of 0.7 or above, such as
                    // 0.9, also wraps to 0.25. The label truncates with toInt rather than
                    // rounding.
                    viewModel.updateAppearance { current ->
                        val next = if (current.backgroundDarkness >= 0.7f) 0.25f else current.backgroundDarkness + 0.15f
                        current.copy(backgroundDarkness = next)
                    }
                }
            },
        )
    }
}
