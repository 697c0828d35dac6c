/*
 * Immutable snapshot of update progress: metadata, bytes downloaded, error text, verified APK and
 * install-permission need.
 */
package com.calrerel.tvlauncher.update

import java.io.File

data class TvUpdateUiState(
    val update: TvUpdateMetadata? = null,
    val isDownloading: Boolean = false,
    val downloadedBytes: Long = 0L,
    val error: String? = null,
    val verifiedApk: File? = null,
    val needsInstallPermission: Boolean = false,
)
