package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without an installedApps key, defaulting to an empty list; version and
 * config must be present.
 */
@Serializable
data class TvPortalBackupInput(
    val version: Int,
    val config: RemoteLauncherLayoutInput,
    val installedApps: List<InstalledApp> = emptyList(),
)
