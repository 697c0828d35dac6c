/*
 * Loads an app's icon bitmap from the repository, turning any thrown failure into null.
 */
package com.calrerel.tvlauncher.ui

import android.graphics.Bitmap
import com.calrerel.tvlauncher.data.InstalledAppsRepository

internal suspend fun loadAppIcon(
    repository: InstalledAppsRepository,
    packageName: String
): Bitmap? = runCatching { repository.loadIcon(packageName) }.getOrNull()
