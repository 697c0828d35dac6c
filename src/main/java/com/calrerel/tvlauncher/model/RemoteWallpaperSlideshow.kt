/*
 * Serializable slideshow settings received from the website; checked() validates them and returns
 * the same instance, or throws IllegalArgumentException when a rule fails.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteWallpaperSlideshow(
    val assetIds: List<String>,
    val intervalSeconds: Int,
    val shuffle: Boolean,
    val transition: WallpaperSlideTransition,
) {
    fun checked(): RemoteWallpaperSlideshow {
        // The list size must fall within 1..WallpaperSlideshow.MAX_SLIDES, with no duplicate IDs,
        // and each ID must be in 8-4-4-4-12 hexadecimal UUID form.
        require(assetIds.size in 1..WallpaperSlideshow.MAX_SLIDES && assetIds.distinct().size == assetIds.size &&
            assetIds.all { Regex("[a-fA-F0-9]{8}(-[a-fA-F0-9]{4}){3}-[a-fA-F0-9]{12}").matches(it) }) {
            "Website slideshow must have 1–30 unique image asset IDs."
        }
        require(intervalSeconds in 5..3_600) { "Website slideshow interval must be 5–3600 seconds." }
        return this
    }
}
