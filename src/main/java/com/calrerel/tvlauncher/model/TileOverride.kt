/*
 * Serializable tile settings for one app in one row, with optional icon references.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class TileOverride(
    val rowId: String,
    val appId: String,
    val style: AppBoxStyle = AppBoxStyle(),
    val iconAssetId: String? = null,
    val iconLocalUri: String? = null
)
