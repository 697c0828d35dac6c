/*
 * Renders the transparent-app-tiles setting as a toggle tile whose click negates the stored flag
 * through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceTransparentTilesItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // Only the view model is a key, but the flag is negated from the value handed to the
        // update, so repeated clicks alternate.
        val onClick = remember(viewModel) {
            { viewModel.updateAppearance { it.copy(transparentAppTiles = !it.transparentAppTiles) } }
        }
        SquiffyToggleTile("TRANSPARENT APP TILES", appearance.transparentAppTiles, onClick)
    }
}
