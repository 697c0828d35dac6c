/*
 * Holds recovery-email request progress: loading flag, delivery receipt, or error text.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.RecoveryEmailReceipt

data class RecoveryEmailUiState(
    val isLoading: Boolean = false,
    val receipt: RecoveryEmailReceipt? = null,
    val error: String? = null
)
