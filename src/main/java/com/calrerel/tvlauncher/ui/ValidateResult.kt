/*
 * Validates the license through the repository, turning any thrown exception into a failed Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

private suspend fun LauncherViewModel.validateResult(): Result<TvLicenseStatus> =
    runCatching { licenseRepository.validate() }
