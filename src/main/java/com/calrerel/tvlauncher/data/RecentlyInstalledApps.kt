package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.InstalledApp

/**
 * 7 × 24 × 60 × 60 × 1000 = 604_800_000 ms.
 */
internal const val RECENTLY_INSTALLED_WINDOW_MS = 7L * 24L * 60L * 60L * 1_000L

/**
 * User apps installed in the last seven days that are enabled, launchable and not hidden, newest
 * first.
 */
internal fun recentlyInstalledApps(
    apps: List<InstalledAppMetadata>,
    hiddenPackages: Set<String>,
    nowMillis: Long,
): List<InstalledApp> = apps
    .filter {
        // The range is inclusive and starts at 0. An install exactly seven days old is kept, and
        // an install time after nowMillis gives a negative difference and is left out.
        !it.isSystemApp && it.isEnabled && it.isLaunchable && it.app.packageName !in hiddenPackages &&
            nowMillis - it.firstInstallTime in 0..RECENTLY_INSTALLED_WINDOW_MS
    }
    .sortedByDescending { it.firstInstallTime }
    .map { it.app }
