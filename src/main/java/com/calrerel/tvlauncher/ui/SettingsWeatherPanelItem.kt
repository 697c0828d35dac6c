/*
 * Renders the weather-on-Home setting as a toggle row. It shows appearance.showWeatherPanel and
 * flips that flag through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

class SettingsWeatherPanelItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsToggleRow(
            title = "WEATHER ON HOME",
            description = "Show or hide current conditions",
            enabled = appearance.showWeatherPanel,
            onToggle = remember(viewModel) {
                { viewModel.updateAppearance { state -> state.copy(showWeatherPanel = !state.showWeatherPanel) } }
            },
        )
    }
}
