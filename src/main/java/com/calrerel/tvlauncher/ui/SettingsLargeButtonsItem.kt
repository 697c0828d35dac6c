/*
 * Renders the profile's large home buttons setting as a toggle row. The row's state comes from
 * appearance, and a toggle flips that flag through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

class SettingsLargeButtonsItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsToggleRow(
            title = "LARGE HOME BUTTONS",
            description = "Saved for this profile · bigger labelled buttons on Home",
            enabled = appearance.largeHomeButtons,
            onToggle = remember(viewModel) {
                { viewModel.updateAppearance { state -> state.copy(largeHomeButtons = !state.largeHomeButtons) } }
            },
        )
    }
}
