package com.calrerel.tvlauncher.model

/**
 * Pairs the merged configuration with suggested packages that could not be placed, so callers can
 * report them separately.
 */
data class RemoteLayoutMerge(
    val configuration: LauncherConfiguration,
    val missingSuggestedPackages: List<String>
)
