/*
 * Reads the stored Play activation code; exceptions become a failed Result, and success may hold
 * null.
 */
package com.calrerel.tvlauncher.ui

private suspend fun LauncherViewModel.storedPlayActivationCodeResult(): Result<String?> =
    runCatching { licenseRepository.storedPlayActivationCode() }
