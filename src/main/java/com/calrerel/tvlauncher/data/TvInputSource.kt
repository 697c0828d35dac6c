package com.calrerel.tvlauncher.data

/**
 * A connected passthrough input: its TvInputInfo id and the label shown for it.
 */
data class TvInputSource(
    val id: String,
    val label: String,
)
