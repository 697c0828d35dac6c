/*
 * Draws one home screen app row in a lazy list: an optional title, a hint shown only in classic
 * style, then either the apps or an empty-state prompt. The caller works out the row's apps and
 * passes them in. This class only chooses what to show from that list, the row's systemKind and
 * the profile's appearance. Per-app options go through openMenu, and empty-state actions go
 * through navigate.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.HomeHeaderStyle
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.SystemRowKind
import com.calrerel.tvlauncher.ui.designsystem.SquiffyEmptyState
import com.calrerel.tvlauncher.ui.designsystem.SquiffySectionTitle
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

/**
 * Whether rowApps is empty, not anything stored on row, decides between the empty state and the
 * app row.
 */
internal class RowSectionItem(
    private val row: AppRow,
    private val profile: LauncherProfile,
    private val rowApps: List<InstalledApp>,
    private val navigate: (Screen) -> Unit,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp, String?) -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // When homeRowLabel returns null, no title is drawn. The label depends on both the row and
        // the appearance settings.
        homeRowLabel(row, profile.appearance)?.let { SquiffySectionTitle(it) }
        // The hint appears only when there are apps to act on and the header style is CLASSIC;
        // other styles and empty rows leave it out.
        if (rowApps.isNotEmpty() && profile.appearance.homeHeaderStyle == HomeHeaderStyle.CLASSIC) {
            Text(
                text = "HOLD OK / SELECT ON AN APP FOR OPTIONS",
                color = SquiffyColors.textMuted,
                style = SquiffyType.metadata,
            )
        }
        // An empty RECENT row sends the user to browse all apps, since it fills from use; any
        // other empty row sends them to edit the home screen to choose apps. Message, action and
        // target all branch on the same systemKind check and must stay in step.
        if (rowApps.isEmpty()) {
            SquiffyEmptyState(
                message = stringResource(
                    if (row.systemKind == SystemRowKind.RECENT) {
                        R.string.core_recent_empty
                    } else {
                        R.string.core_home_empty
                    },
                ),
                action = stringResource(
                    if (row.systemKind == SystemRowKind.RECENT) {
                        R.string.core_browse_apps
                    } else {
                        R.string.core_choose_apps
                    },
                ),
                onClick = {
                    navigate(
                        if (row.systemKind == SystemRowKind.RECENT) {
                            Screen.ALL_APPS
                        } else {
                            Screen.EDIT_HOME
                        },
                    )
                },
            )
        } else {
            // The row is identified by row.id, and openMenu is passed on as the callback for each
            // app's options.
            HomeAppsRow(
                rowId = row.id,
                apps = rowApps,
                profile = profile,
                viewModel = viewModel,
                onOpenMenu = openMenu,
            )
        }
    }
}
