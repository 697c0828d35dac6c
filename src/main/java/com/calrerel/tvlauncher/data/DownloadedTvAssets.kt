/*
 * Groups optional local wallpaper, video and font files, per-asset icon and slideshow files, and
 * warning strings; every field defaults to empty.
 */
package com.calrerel.tvlauncher.data

import java.io.File

data class DownloadedTvAssets(
    val wallpaperFile: File? = null,
    val videoWallpaperFile: File? = null,
    val fontFile: File? = null,
    val fontMimeType: String? = null,
    val iconFilesByAssetId: Map<String, File> = emptyMap(),
    val slideshowFilesByAssetId: Map<String, File> = emptyMap(),
    val warnings: List<String> = emptyList(),
)
