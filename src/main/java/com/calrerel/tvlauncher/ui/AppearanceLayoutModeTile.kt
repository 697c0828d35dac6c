/*
 * Shows a cycle tile for the home layout mode, labelled by layoutModeLabel. Each click advances to
 * the next HomeLayoutMode entry in declaration order.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.HomeLayoutMode

internal class AppearanceLayoutModeTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The next mode is computed from the lambda's current value. With three entries, the last
        // one at index 2 wraps to (2 + 1) % 3 = 0.
        SquiffyCycleTile(
            title = stringResource(R.string.mode_title),
            value = layoutModeLabel(appearance.homeLayoutMode),
            onClick = {
                viewModel.updateAppearance { current ->
                    current.copy(homeLayoutMode = HomeLayoutMode.entries[(HomeLayoutMode.entries.indexOf(current.homeLayoutMode) + 1) % HomeLayoutMode.entries.size])
                }
            }
        )
    }
}
