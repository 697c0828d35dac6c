/*
 * Draws the greeting on/off tile. Each click negates showGreeting on the Appearance that
 * updateAppearance hands to the lambda, not on the appearance this tile was built with.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceGreetingItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyToggleTile(
            title = "GREETING",
            checked = appearance.showGreeting,
            onClick = { viewModel.updateAppearance { it.copy(showGreeting = !it.showGreeting) } },
        )
    }
}
