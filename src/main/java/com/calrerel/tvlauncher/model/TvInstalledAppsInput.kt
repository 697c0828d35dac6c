/*
 * Serializable wrapper carrying a list of InstalledApp entries as one payload for
 * kotlinx.serialization.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class TvInstalledAppsInput(
    val installedApps: List<InstalledApp>
)
