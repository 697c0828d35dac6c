/*
 * Chooses a tile's icon, banner and accent color, preferring a managed custom icon over the
 * package's own images.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.ui.graphics.Color

import com.calrerel.tvlauncher.data.InstalledAppsRepository
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.InstalledApp

internal fun loadLauncherAppTileImages(
    customIconUri: String?,
    appearance: Appearance,
    repository: InstalledAppsRepository,
    app: InstalledApp,
    context: Context
): Triple<Bitmap?, Bitmap?, Color?> {
    val customIcon = customIconUri?.let { decodeManagedIcon(context, it) }
    // A clearly wide custom icon is used as the banner itself.
    val tvBanner = if (
        customIcon != null && customIcon.width > customIcon.height * 1.3f
    ) {
        customIcon
    } else if (customIcon == null && appearance.preferTvBanners) {
        // Reached only when there is no custom icon and the appearance prefers banners, and it may
        // still yield null.
        repository.loadTvBanner(app.packageName)
    } else {
        null
    }
    // Icon and banner are exclusive; a 400x300 custom icon exceeds 390, so it becomes the banner
    // and icon stays null.
    val icon = if (tvBanner == null) customIcon ?: repository.loadIcon(app.packageName) else null
    val colorSource = customIcon ?: tvBanner ?: icon
    // The custom icon takes precedence as the color source, then the banner, then the icon.
    val accent = repository.loadAmbientColor(app.packageName, colorSource)?.let(::Color)
    return Triple(icon, tvBanner, accent)
}
