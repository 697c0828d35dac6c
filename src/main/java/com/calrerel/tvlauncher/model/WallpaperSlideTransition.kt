package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * How the slideshow moves from one wallpaper to the next.
 */
@Serializable
enum class WallpaperSlideTransition {
    /**
     * Enum names are the serialized values, so renaming a constant breaks stored settings.
     */
    CUT,
    FADE,
}
