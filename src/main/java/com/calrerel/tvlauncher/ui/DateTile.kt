package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

private class DateTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val showDate = appearance.showDate
        // The flag is negated from the lambda's receiver state, not from the captured showDate, so
        // the toggle acts on the latest appearance.
        val onDateToggle = {
            viewModel.updateAppearance { copy(showDate = !this.showDate) }
        }
        SquiffyToggleTile("DATE", showDate, onDateToggle)
    }
}
