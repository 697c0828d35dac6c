/*
 * Draws the home screen's row of action tiles inside a lazy list item. Each of the three tiles
 * appears only when its flag in profile.appearance is set, so the row holds zero to three tiles.
 * The first two tiles pass a Screen to navigate, while the third calls viewModel.openFullSettings
 * directly.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class HomeScreenActionItem(
    private val profile: LauncherProfile,
    private val navigate: (Screen) -> Unit,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // The spacer comes before the Row and does not depend on the flags, so the 8dp gap stays
        // even when all three tiles are hidden.
        Spacer(Modifier.height(8.dp))
        // spacedBy adds 16dp only between tiles that are present, so a hidden tile leaves no extra
        // gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (profile.appearance.showAllAppsButton) {
                SquiffyActionTile(
                    title = stringResource(R.string.nav_all_apps),
                    subtitle = stringResource(R.string.core_home_browse_detail),
                    onClick = { navigate(Screen.ALL_APPS) },
                    modifier = Modifier.width(230.dp),
                )
            }
            if (profile.appearance.showEditHomeButton) {
                SquiffyActionTile(
                    title = stringResource(R.string.nav_edit_home),
                    subtitle = stringResource(R.string.core_home_edit_detail),
                    onClick = { navigate(Screen.EDIT_HOME) },
                    modifier = Modifier.width(230.dp),
                )
            }
            if (profile.appearance.showSystemSettingsButton) {
                // This tile is 250dp wide, against 230dp for the others. With all three shown, the
                // row is 230 + 230 + 250 plus two 16dp gaps, which is 742dp.
                SquiffyActionTile(
                    title = stringResource(R.string.core_home_tv_settings),
                    subtitle = stringResource(R.string.core_home_tv_settings_detail),
                    onClick = viewModel::openFullSettings,
                    modifier = Modifier.width(250.dp),
                )
            }
        }
    }
}
