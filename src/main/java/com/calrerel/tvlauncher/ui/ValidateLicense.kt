/*
 * Runs license validation, returning any thrown failure as a Result.
 */
package com.calrerel.tvlauncher.ui

internal suspend fun LauncherViewModel.validateLicense() =
    runCatching { licenseRepository.validate() }
