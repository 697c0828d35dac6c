/*
 * Signs out of Pro locally and captures any thrown failure as a Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

internal suspend fun signOutOfProResult(model: LauncherViewModel): Result<TvLicenseStatus> =
    runCatching { model.licenseRepository.signOutLocally() }
