/*
 * Describes website-sync progress: a loading flag, a status message with a default prompt, a
 * fetched layout awaiting confirmation with its source label, and missing-package lists.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.TvDeviceSync

data class TvDeviceSyncUiState(
    val isLoading: Boolean = false,
    val message: String = "Sync from the website only when you choose.",
    val pendingLayout: TvDeviceSync? = null,
    val pendingSource: String? = null,
    val missingSuggestedPackages: List<String> = emptyList(),
    val missingPlacedPackages: List<String> = emptyList(),
)
