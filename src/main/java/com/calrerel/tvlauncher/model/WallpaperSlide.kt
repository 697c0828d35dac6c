package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * One wallpaper in the slideshow rotation: an image URI, optionally with the asset ID of a
 * packaged slide.
 */
@Serializable
data class WallpaperSlide(
    val assetId: String? = null,
    val uri: String,
)
