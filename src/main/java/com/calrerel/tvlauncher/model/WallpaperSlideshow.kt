package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class WallpaperSlideshow(
    val slides: List<WallpaperSlide> = emptyList(),
    val intervalSeconds: Int = 30,
    val shuffle: Boolean = false,
    val transition: WallpaperSlideTransition = WallpaperSlideTransition.CUT,
) {
    companion object {
        const val MAX_SLIDES = 30
    }

    /**
     * Returns this unchanged when every rule holds; an empty slide list passes.
     */
    fun validated(): WallpaperSlideshow {
        require(slides.size <= MAX_SLIDES) { "Choose no more than $MAX_SLIDES images." }
        // Same 5..3600 bounds slideDelayMillis clamps to, so a validated interval is used
        // unchanged there; throws IllegalArgumentException instead of clamping.
        require(intervalSeconds in 5..3600) { "Choose an interval from 5 to 3600 seconds." }
        require(slides.all { it.uri.isNotBlank() }) { "Each slide needs a private image URI." }
        return this
    }
}

/**
 * Returns the remaining delay until the slide deadline, with the interval clamped to 5..3600 seconds
 * and the result never below zero.
 */
fun slideDelayMillis(startElapsedMillis: Long, intervalSeconds: Int, nowElapsedMillis: Long): Long =
    (startElapsedMillis + intervalSeconds.coerceIn(5, 3600) * 1_000L - nowElapsedMillis).coerceAtLeast(0L)

/** A slideshow may advance only while Home is shown and resumed. */
fun slideshowMayAdvance(onHome: Boolean, resumed: Boolean): Boolean = onHome && resumed
