/*
 * Holds the profile, app and asset counts, missing-asset names and warnings for a backup, together
 * with the staged archive File.
 */
package com.calrerel.tvlauncher.data

import java.io.File

data class PortableBackupPreview(
    val profiles: Int,
    val apps: Int,
    val assets: Int,
    val missingAssets: List<String>,
    val warnings: List<String>,
    val stagedArchive: File,
)
