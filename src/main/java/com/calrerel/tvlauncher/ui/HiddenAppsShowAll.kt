/*
 * Draws a full-width action tile that restores every hidden app through the view model when
 * clicked.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class HiddenAppsShowAll(
    private val viewModel: LauncherViewModel
) {
    @Composable
    fun invoke(scope: LazyGridItemScope) {
        SquiffyActionTile(
            title = "SHOW ALL",
            subtitle = "Restore every hidden app",
            onClick = HiddenAppsRestoreAll(viewModel),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
