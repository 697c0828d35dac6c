/*
 * Serializable record pairing a deviceId and an updatedAt string with that device's InstalledApp
 * list.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class TvInstalledAppsResponse(
    val deviceId: String,
    val installedApps: List<InstalledApp>,
    val updatedAt: String
)
