/*
 * Runs a Play purchase or restore for a LauncherViewModel and writes the outcome into its license
 * and purchase state. All repository work is wrapped in runCatching, so any thrown failure becomes
 * a Result. That result is applied only if the model's proUiGeneration still equals the generation
 * passed in.
 */
package com.calrerel.tvlauncher.ui

import android.app.Activity

import com.calrerel.tvlauncher.data.PlayCodeActivationException
import com.calrerel.tvlauncher.data.PurchaseCancelledException

suspend fun runPlayBilling(
    generation: Long,
    model: LauncherViewModel,
    restore: Boolean,
    activity: Activity,
): Unit {
    val result = runCatching {
        // The offering is loaded first only for a purchase whose price is not yet known; a restore
        // skips this step.
        if (model._playPurchaseState.value.price == null && !restore) model.playPurchaseRepository.loadOffering()
        if (restore) model.playPurchaseRepository.restore(activity)
        else model.playPurchaseRepository.purchase(activity)
    }
    // A newer Pro UI action has changed the generation, so this stale result is dropped and no
    // state changes.
    if (generation != model.proUiGeneration) return
    // A cancellation leaves error null and sets only a message, while other failures keep any
    // activation code they carry.
    result.fold(
        onSuccess = { claim ->
            model._licenseStatus.value = claim.licenseStatus
            model._playPurchaseState.value = model._playPurchaseState.value.copy(
                isLoading = false,
                price = model._playPurchaseState.value.price,
                activationCode = claim.activationCode,
                error = null,
                message = "Purchase verified and Pro activated on this TV.",
            )
        },
        onFailure = { error ->
            val activationFailure = error as? PlayCodeActivationException
            val cancelled = error is PurchaseCancelledException
            model._playPurchaseState.value = model._playPurchaseState.value.copy(
                isLoading = false,
                activationCode = activationFailure?.activationCode
                    ?: model._playPurchaseState.value.activationCode,
                error = if (cancelled) null else error.message ?: "Purchase could not be completed. Retry.",
                message = if (cancelled) "Purchase cancelled. No changes were made." else activationFailure?.message,
            )
        },
    )
}
