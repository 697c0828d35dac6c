package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The four lists without defaults must be present when decoding, or it fails; other fields fall
 * back to their defaults. wallpaperSlideshowPresent is always false after decoding and must be set
 * afterwards.
 */
@Serializable
data class RemoteLauncherLayout(
    val favourites: List<String>,
    val rows: List<RemoteLauncherRow>,
    val hiddenAppIds: List<String>,
    val appSuggestions: List<String>,
    val wallpaperAssetId: String? = null,
    val wallpaperSlideshow: RemoteWallpaperSlideshow? = null,
    // Whether the wallpaperSlideshow field was present in the source document;
    // not part of the serialized form, so it is supplied by the caller.
    @Transient val wallpaperSlideshowPresent: Boolean = false,
    val fontAssetId: String? = null,
    val colors: RemoteLauncherColors? = null,
    val appearanceApply: AppearanceApply? = null,
    val launcherPresentation: RemoteLauncherPresentation? = null,
    val deletedRowIds: List<String> = emptyList(),
    val updatedAt: String = "",
    val rowTileStyles: List<RowTileStyle>? = null,
    val tileOverrides: List<TileOverride>? = null,
    val utilityActions: RemoteUtilityActions? = null,
    // Position of the preview-channels row; null when not set.
    val previewChannelsPosition: Int? = null
)
