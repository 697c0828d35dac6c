/*
 * A settings tile that shows the localised tile-size label; each press moves to the next allowed
 * TileSize through setTileSize.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.TileSize

@Composable
internal fun LazyGridItemScope.TileSizeCycleItem(
    appearance: Appearance,
    isPro: Boolean,
    viewModel: LauncherViewModel,
) {
    val title = stringResource(R.string.tile_size)
    val value = tileSizeLabel(appearance.tileSize)
    // Non-pro users cycle only STANDARD and LARGE. If the current size is not in that list,
    // indexOf gives -1, which is coerced to 0, so the press picks LARGE. Because appearance is
    // captured, it is also a remember key.
    val onClick = remember(isPro, viewModel, appearance) {
        { viewModel.setTileSize((if (isPro) TileSize.entries else listOf(TileSize.STANDARD, TileSize.LARGE)).let { it[(it.indexOf(appearance.tileSize).coerceAtLeast(0) + 1) % it.size] }) }
    }
    SquiffyCycleTile(title, value, onClick)
}
