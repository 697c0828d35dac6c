/*
 * Renders a toggle tile that shows and flips whether the TV settings button is visible, through
 * the view model's appearance update.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

internal class SystemSettingsButtonToggle(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // The checked state comes from the appearance given at construction, so the tile changes
        // only once a newer appearance is passed in.
        val visible = appearance.showSystemSettingsButton
        val toggle = remember(viewModel) { { viewModel.updateAppearance { current -> current.copy(showSystemSettingsButton = !current.showSystemSettingsButton) } } }
        SquiffyToggleTile(
            title = "TV SETTINGS BUTTON",
            checked = visible,
            onClick = toggle,
        )
    }
}
