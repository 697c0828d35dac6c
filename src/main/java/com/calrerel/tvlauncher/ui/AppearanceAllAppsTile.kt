/*
 * Shows a toggle tile for the all-apps button setting. Each click flips the flag on the value
 * passed into the update lambda, not on the appearance captured when this tile was built.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceAllAppsTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        SquiffyToggleTile(
            title = "ALL APPS BUTTON",
            checked = appearance.showAllAppsButton,
            onClick = {
                viewModel.updateAppearance { current ->
                    current.copy(showAllAppsButton = !current.showAllAppsButton)
                }
            }
        )
    }
}
