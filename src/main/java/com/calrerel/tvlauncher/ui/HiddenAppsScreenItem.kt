/*
 * Draws one tile of the hidden-apps grid for the given index, always at standard tile size
 * whatever size the profile's appearance sets. A click runs HiddenAppsRestore for that app, and a
 * long press does nothing.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.TileSize

internal class HiddenAppsScreenItem(
    private val items: List<InstalledApp>,
    private val profile: LauncherProfile,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val app = items[index]
        LauncherAppTile(
            app = app,
            appearance = profile.appearance.copy(tileSize = TileSize.STANDARD),
            onClick = HiddenAppsRestore(viewModel, app),
            onLongClick = {},
        )
    }
}
