/*
 * Draws the row-titles on/off tile. Each click negates showRowTitles on the Appearance passed into
 * the updateAppearance lambda, not on the appearance this tile was constructed with.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceRowTitlesItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyToggleTile(
            title = "ROW TITLES",
            checked = appearance.showRowTitles,
            onClick = { viewModel.updateAppearance { it.copy(showRowTitles = !it.showRowTitles) } },
        )
    }
}
