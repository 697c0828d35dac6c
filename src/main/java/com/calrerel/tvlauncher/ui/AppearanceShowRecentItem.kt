package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that toggles whether the recent row is shown.
 */
internal class AppearanceShowRecentItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The handler is keyed on the view model only; it reads showRecent inside the update, so
        // it never acts on a stale Appearance. Flips the current stored value, so repeated clicks
        // alternate on and off.
        val onClick = remember(viewModel) { { viewModel.updateAppearance { it.copy(showRecent = !it.showRecent) } } }
        SquiffyToggleTile("SHOW RECENT", appearance.showRecent, onClick)
    }
}
