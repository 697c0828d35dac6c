package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.effectiveTileStyle

/**
 * Renders the tile at a grid index; every item reaching here must be an InstalledApp.
 */
private class GridHomeTileContent(
    private val items: List<Any>,
    private val profile: LauncherProfile,
    private val rowId: String,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp, String) -> Unit
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException if a non-app item lands at this index.
        val app = items[index] as InstalledApp
        LauncherAppTile(
            app = app,
            appearance = profile.appearance,
            tileStyle = profile.effectiveTileStyle(rowId, app.packageName),
            tileIconLocalUri = profile.tileOverrides
                .firstOrNull { it.rowId == rowId && it.appId == app.packageName }
                ?.iconLocalUri,
            onRestore = GridHomeTileRestore(viewModel, app),
            onOpenMenu = GridHomeTileMenu(openMenu, app, rowId)
        )
    }
}
