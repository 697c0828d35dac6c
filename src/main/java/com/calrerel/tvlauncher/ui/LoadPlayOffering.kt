package com.calrerel.tvlauncher.ui

/**
 * Both outcomes set offeringLoaded to true and accessible to false, so a failed load still ends
 * the loading state and shows the reason instead of a price.
 */
private suspend fun LauncherViewModel.loadPlayOffering(
    generation: Long,
) {
    val result = runCatching {
        playPurchaseRepository.loadOffering()
    }
    // A newer request has started since this one; its result wins.
    if (generation != proUiGeneration) {
        return
    }
    // The copy starts from the current state, so fields the fold leaves unset keep their values.
    _playPurchaseState.value = result.fold(
        onSuccess = { offering ->
            _playPurchaseState.value.copy(
                offeringLoaded = true,
                accessible = false,
                localizedPrice = offering.price,
                productUnavailableReason = null,
            )
        },
        onFailure = { error ->
            _playPurchaseState.value.copy(
                offeringLoaded = true,
                accessible = false,
                productUnavailableReason = error.message
                    ?: "Google Play offers are temporarily unavailable. Retry.",
            )
        },
    )
}
