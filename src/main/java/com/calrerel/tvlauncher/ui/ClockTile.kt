package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class ClockTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val showClock = appearance.showClock
        // The flag is negated from the state passed to the lambda, not from the captured showClock,
        // so the toggle acts on the latest appearance.
        val onClockToggle = {
            viewModel.updateAppearance { it.copy(showClock = !it.showClock) }
        }
        SquiffyToggleTile("CLOCK", showClock, onClockToggle)
    }
}
