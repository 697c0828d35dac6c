/*
 * Renders one home-grid app tile for a grid index, resolving its style and any icon override from
 * the profile for this row and app.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.effectiveTileStyle

internal class GridHomeTileContent(
    private val items: List<Any>,
    private val profile: LauncherProfile,
    private val rowId: String,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp, String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not an InstalledApp, so items
        // must hold only apps at indices rendered here.
        val app = items[index] as InstalledApp
        LauncherAppTile(
            app = app,
            appearance = profile.appearance,
            style = profile.effectiveTileStyle(rowId, app.packageName),
            iconLocalUri = profile.tileOverrides
                .firstOrNull { it.rowId == rowId && it.appId == app.packageName }
                ?.iconLocalUri,
            onClick = LaunchAppAction(viewModel, app),
            onLongClick = GridHomeTileMenu(openMenu, app, rowId)
        )
    }
}
