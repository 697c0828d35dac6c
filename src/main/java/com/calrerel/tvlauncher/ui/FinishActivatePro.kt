/*
 * Activates Pro with a code on the IO dispatcher, then publishes the outcome as the license status
 * and shows a matching message.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LauncherViewModel.finishActivatePro(
    generation: Long,
    code: String,
    previousStatus: TvLicenseStatus,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { licenseRepository.activate(code) }
    }
    // A newer Pro action has changed the generation, so this stale result is dropped.
    if (generation != proUiGeneration) return
    // On failure, the previous status is kept but loses Pro access.
    _licenseStatus.value = result.getOrElse { error ->
        previousStatus.copy(
            hasProAccess = false,
            message = error.message ?: "Unable to activate Pro.",
        )
    }
    if (_licenseStatus.value.hasProAccess) {
        showMessage("Pro is active on this TV.")
    } else {
        showMessage(_licenseStatus.value.message)
    }
}
