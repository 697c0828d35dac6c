/*
 * Renders the show-app-icons setting as a toggle tile and flips the stored flag through the view
 * model on each click.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceShowAppIconsItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The flag is read inside the update, so keying on the view model alone still flips the
        // latest value.
        val onClick = remember(viewModel) { { viewModel.updateAppearance { it.copy(showAppIcons = !it.showAppIcons) } } }
        SquiffyToggleTile("SHOW APP ICONS", appearance.showAppIcons, onClick)
    }
}
