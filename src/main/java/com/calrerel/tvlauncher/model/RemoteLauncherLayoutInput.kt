/*
 * Holds a launcher layout as a serializable record in which the four leading list fields must be
 * supplied and every later field defaults to null or an empty list.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing favourites, rows, hiddenAppIds or appSuggestions makes decoding fail,
 * while defaulted fields may be left out of the input.
 */
@Serializable
data class RemoteLauncherLayoutInput(
    val favourites: List<String>,
    val rows: List<RemoteLauncherRow>,
    val hiddenAppIds: List<String>,
    val appSuggestions: List<String>,
    val wallpaperAssetId: String? = null,
    val wallpaperSlideshow: RemoteWallpaperSlideshow? = null,
    val fontAssetId: String? = null,
    val colors: RemoteLauncherColors? = null,
    val launcherPresentation: RemoteLauncherPresentation? = null,
    val deletedRowIds: List<String> = emptyList(),
    val rowTileStyles: List<RowTileStyle>? = null,
    val tileOverrides: List<TileOverride>? = null,
    val utilityActions: RemoteUtilityActions? = null,
    val previewChannelsPosition: Int? = null,
)
