/*
 * Draws a tile that shows the current tile style's label and moves to the next allowed style on
 * each click. Pro users can cycle through every `TileStyle` entry, and other users only through
 * MINIMAL and SOFT.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.TileStyle
import kotlin.ranges.coerceAtLeast

internal class TileStyleCycleItem(
    private val appearance: Appearance,
    private val isPro: Boolean,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        SquiffyCycleTile(
            title = stringResource(R.string.tile_style),
            value = tileStyleLabel(appearance.tileStyle),
            onClick = remember(isPro, viewModel, appearance) {
                {
                    val styles = if (isPro) TileStyle.entries else listOf(TileStyle.MINIMAL, TileStyle.SOFT)
                    // If the current style is not in the allowed list, for example a Pro-only
                    // style after Pro is lost, indexOf returns -1. That is coerced to 0, so the
                    // next style is SOFT.
                    val index = styles.indexOf(appearance.tileStyle).coerceAtLeast(0)
                    // Without Pro, MINIMAL at index 0 moves to SOFT, and SOFT at index 1 gives
                    // (1+1)%2 = 0, which is MINIMAL again.
                    viewModel.setTileStyle(styles[(index + 1) % styles.size])
                }
            },
        )
    }
}
