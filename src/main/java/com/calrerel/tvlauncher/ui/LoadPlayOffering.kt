package com.calrerel.tvlauncher.ui

/**
 * Both outcomes end the loading state, so a failed load shows the reason instead of a price.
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
                isLoading = false,
                price = offering.price,
                error = null,
            )
        },
        onFailure = { error ->
            _playPurchaseState.value.copy(
                isLoading = false,
                error = error.message
                    ?: "Google Play offers are temporarily unavailable. Retry.",
            )
        },
    )
}
