/*
 * Holds the download progress, message and optional error shown during an install.
 */
package com.calrerel.tvlauncher.update

data class LauncherManagerInstallUiState(
    val isDownloading: Boolean = false,
    val downloadedBytes: Long = 0L,
    val message: String = "",
    val error: String? = null
)
