/*
 * Immutable UI snapshot for delivering a studio APK to a TV, tracking the install list, loading
 * and download progress, the verified APK file, any error, a status message and whether install
 * permission is needed.
 */
package com.calrerel.tvlauncher.update

import com.calrerel.tvlauncher.data.TvApkInstall
import java.io.File

data class TvApkInstallUiState(
    val installs: List<TvApkInstall> = emptyList(),
    val isLoading: Boolean = false,
    val downloadingId: String? = null,
    val downloadedBytes: Long = 0,
    val verifiedInstallId: String? = null,
    val verifiedApk: File? = null,
    val error: String? = null,
    val message: String = "Studio APK delivery is available to validated Pro TVs.",
    val needsInstallPermission: Boolean = false
)
