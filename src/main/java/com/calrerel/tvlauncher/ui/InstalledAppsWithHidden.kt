/*
 * Pairs the installed app list with the active profile's hidden package names so both can travel
 * together as one value.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration

internal suspend fun combineWithHiddenPackages(
    list: List<InstalledApp>,
    configuration: LauncherConfiguration?,
    tick: Long,
): Pair<List<InstalledApp>, Set<String>> {
    // A null configuration or active profile gives an empty set.
    val hiddenPackages = configuration?.activeProfile()?.hiddenPackages.orEmpty().toSet()
    return list to hiddenPackages
}
