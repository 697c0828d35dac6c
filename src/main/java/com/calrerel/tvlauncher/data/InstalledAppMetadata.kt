/*
 * Pairs an InstalledApp with its install time and its system, enabled and launchable flags.
 */
package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.InstalledApp

data class InstalledAppMetadata(
    val app: InstalledApp,
    val firstInstallTime: Long,
    val isSystemApp: Boolean,
    val isEnabled: Boolean,
    val isLaunchable: Boolean,
)
