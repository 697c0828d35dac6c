package com.calrerel.tvlauncher.ui

/**
 * Exceptions from the recovery request come back as a failed Result.
 */
suspend fun LauncherViewModel.requestRecoveryEmailResult(email: String) =
    runCatching { deviceSyncRepository.requestRecoveryEmail(email) }
