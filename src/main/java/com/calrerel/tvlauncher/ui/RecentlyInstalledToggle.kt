/*
 * Renders a toggle tile, titled from a string resource, that shows and flips whether the recently
 * installed section is visible, through the view model's appearance update.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance

internal class RecentlyInstalledToggle(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        val title = stringResource(R.string.core_recently_installed)
        val visible = appearance.showRecentlyInstalled
        // Keyed on viewModel, remember keeps one click lambda across recompositions, and the
        // lambda negates the value passed into the update rather than the captured appearance.
        val toggle = remember(viewModel) { { viewModel.updateAppearance { current -> current.copy(showRecentlyInstalled = !current.showRecentlyInstalled) } } }
        SquiffyToggleTile(
            title = title,
            checked = visible,
            onClick = toggle,
        )
    }
}
