/*
 * Activates a license with a code, turning any thrown exception into a failed Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

private suspend fun LauncherViewModel.activateResult(code: String): Result<TvLicenseStatus> =
    runCatching { licenseRepository.activate(code) }
