/*
 * Shows the recently installed section on the home screen as a lazy list item. It turns a
 * state-held list of package names into app entries by looking each one up in visibleByPackage.
 * Because recentlyInstalled.value is read inside the composable, the section redraws when that
 * state changes. View all goes to the all-apps screen.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile

internal class RecentlyInstalledItem(
    private val visibleByPackage: Map<String, InstalledApp>,
    private val profile: LauncherProfile,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp, String?) -> Unit,
    private val navigate: (Screen) -> Unit,
    private val recentlyInstalled: State<List<String>>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // mapNotNull drops package names that are missing from visibleByPackage and keeps the
        // state's order; for example, ["a","b","c"] with only a and c visible gives [a, c].
        HomeAppSection(
            title = stringResource(R.string.core_recently_installed),
            sectionId = "recently-installed",
            apps = recentlyInstalled.value.mapNotNull(visibleByPackage::get),
            profile = profile,
            viewModel = viewModel,
            openMenu = openMenu,
            onViewAll = { navigate(Screen.ALL_APPS) },
        )
    }
}
