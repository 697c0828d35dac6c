/*
 * Builds a settings tile that shows whether the weather panel appears on the home screen and flips
 * that flag through the view model's updateAppearance when clicked.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class WeatherPanelTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val showWeatherPanel = appearance.showWeatherPanel
        val onWeatherPanelClick = {
            viewModel.updateAppearance {
                // The flag is negated from the state passed to the lambda, not from the captured
                // showWeatherPanel, so the toggle acts on the latest appearance.
                it.copy(showWeatherPanel = !it.showWeatherPanel)
            }
        }
        SquiffyToggleTile("WEATHER ON HOME", showWeatherPanel, onWeatherPanelClick)
    }
}
