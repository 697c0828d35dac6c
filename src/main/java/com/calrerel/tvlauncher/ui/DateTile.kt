package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class DateTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val showDate = appearance.showDate
        // The flag is negated from the state passed to the lambda, not from the captured showDate, so
        // the toggle acts on the latest appearance.
        val onDateToggle = {
            viewModel.updateAppearance { it.copy(showDate = !it.showDate) }
        }
        SquiffyToggleTile("DATE", showDate, onDateToggle)
    }
}
