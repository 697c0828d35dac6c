package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails on any missing key; createdAt stays an unparsed
 * string.
 */
@Serializable
data class TvRemoteAsset(
    val assetId: String,
    val objectPath: String,
    val name: String,
    val mimeType: String,
    val sizeBytes: Long,
    val createdAt: String,
)
