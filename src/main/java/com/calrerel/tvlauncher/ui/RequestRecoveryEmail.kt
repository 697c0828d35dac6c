/*
 * Requests a recovery email on the IO dispatcher, then publishes a receipt or an error unless
 * proUiGeneration changed meanwhile.
 */
package com.calrerel.tvlauncher.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun requestRecoveryEmail(
    generation: Long,
    model: LauncherViewModel,
    email: String,
): Unit {
    val result = withContext(Dispatchers.IO) {
        model.requestRecoveryEmailResult(email)
    }
    // A stale generation leaves the current recovery state untouched.
    if (generation != model.proUiGeneration) return
    model._recoveryEmailState.value = result.fold(
        onSuccess = { RecoveryEmailUiState(receipt = it) },
        onFailure = {
            RecoveryEmailUiState(
                error = it.message ?: "Email backup could not be requested.",
            )
        },
    )
}
