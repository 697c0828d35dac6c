/*
 * Revalidates the license off the main thread and publishes the outcome, unless a newer request
 * superseded it.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun LauncherViewModel.refreshLicenseStatus(
    generation: Long,
    previous: TvLicenseStatus,
) {
    // validateLicense already wraps errors in a Result, which fold splits below.
    val result = withContext(Dispatchers.IO) { validateLicense() }
    // A newer request has started since this one; its result wins.
    if (generation != proUiGeneration) {
        return
    }
    _licenseStatus.value = result.fold(
        onSuccess = { fresh -> fresh },
        onFailure = { error -> licenseStatusAfterRefreshFailure(previous, error) },
    )
}
