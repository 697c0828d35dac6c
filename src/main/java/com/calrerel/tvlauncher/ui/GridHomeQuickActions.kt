/*
 * Renders a row of up to three action tiles, each shown only when its appearance flag in the
 * profile is set. The all-apps and edit-home tiles navigate to a screen. The settings tile calls
 * the view model to open full settings.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

/**
 * Content is an extension on LazyGridItemScope, so it can only be called from inside a lazy grid
 * item.
 */
internal class GridHomeQuickActions(private val profile: LauncherProfile, private val navigate: (Screen) -> Unit, private val viewModel: LauncherViewModel) {
    @Composable
    fun LazyGridItemScope.Content() {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // Each tile is gated independently, so any combination of flags works, and with all
            // three off the Row is empty.
            if (profile.appearance.showAllAppsButton) SquiffyActionTile(stringResource(R.string.nav_all_apps), stringResource(R.string.core_home_browse_detail), { navigate(Screen.ALL_APPS) }, Modifier.width(230.dp))
            if (profile.appearance.showEditHomeButton) SquiffyActionTile(stringResource(R.string.nav_edit_home), stringResource(R.string.core_home_edit_detail), { navigate(Screen.EDIT_HOME) }, Modifier.width(230.dp))
            if (profile.appearance.showSystemSettingsButton) SquiffyActionTile(stringResource(R.string.core_home_tv_settings), stringResource(R.string.core_home_tv_settings_detail), viewModel::openFullSettings, Modifier.width(250.dp))
        }
    }
}
