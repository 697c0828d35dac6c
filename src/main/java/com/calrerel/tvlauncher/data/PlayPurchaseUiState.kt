/*
 * Immutable state value whose defaults are unconfigured, not loading, and with no price, code,
 * error or message.
 */
package com.calrerel.tvlauncher.data

data class PlayPurchaseUiState(
    val billingConfigured: Boolean = false,
    val isLoading: Boolean = false,
    val price: String? = null,
    val activationCode: String? = null,
    val error: String? = null,
    val message: String? = null,
)
