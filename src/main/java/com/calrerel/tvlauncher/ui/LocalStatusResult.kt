/*
 * Reads the locally stored license status; exceptions become a failed Result, and a successful
 * value may be null.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

private suspend fun LauncherViewModel.localStatusResult(): Result<TvLicenseStatus?> =
    runCatching { licenseRepository.localStatus() }
