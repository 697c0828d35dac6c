@file:JvmName("WallpaperSlideshowKt")

package com.calrerel.tvlauncher.model

/**
 * Returns the remaining delay until the slide deadline, with the interval clamped to 5..3600 seconds
 * and the result never below zero.
 */
fun slideDelayMillis(startElapsedMillis: Long, intervalSeconds: Int, nowElapsedMillis: Long): Long =
    (startElapsedMillis + intervalSeconds.coerceIn(5, 3600) * 1_000L - nowElapsedMillis).coerceAtLeast(0L)

/** A slideshow may advance only while Home is shown and resumed. */
fun slideshowMayAdvance(onHome: Boolean, resumed: Boolean): Boolean = onHome && resumed
