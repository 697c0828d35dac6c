/*
 * Turns a grid index into an app tile. It looks the app up in items, remembers its launch and menu
 * actions, and passes both to LauncherAppTile. An index outside items throws.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile

/** Renders one installed-app tile, binding its launch and menu actions. */
internal class AppGridItemContent(
    private val items: List<InstalledApp>,
    private val profile: LauncherProfile,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val app = items[index]
        val appearance = profile.appearance
        // Keyed on viewModel and app, so the tile keeps the same action objects across
        // recompositions until either key changes.
        val onLaunch = remember(viewModel, app) { LaunchAppAction(viewModel, app) }
        val onOpenMenu = remember(openMenu, app) { OpenMenuAction(openMenu, app) }
        LauncherAppTile(
            app = app,
            appearance = appearance,
            onClick = onLaunch,
            onLongClick = onOpenMenu,
        )
    }
}
