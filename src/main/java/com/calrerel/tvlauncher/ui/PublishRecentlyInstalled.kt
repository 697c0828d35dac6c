/*
 * Works out which of the listed apps were recently installed, taking the hidden packages into
 * account, then publishes only their package names to state.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

internal suspend fun LauncherViewModel.publishRecentlyInstalled(
    pair: Pair<List<InstalledApp>, Set<String>>,
) {
    val (list, hiddenPackages) = pair
    val recent = installedApps.discoverRecentlyInstalled(list, hiddenPackages)
    _recentlyInstalledPackages.value = recent.map { it.packageName }
}
