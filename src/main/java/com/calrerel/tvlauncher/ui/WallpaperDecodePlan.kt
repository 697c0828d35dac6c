/*
 * Groups a rectangle, as left, top, width and height, with a sample value.
 */
package com.calrerel.tvlauncher.ui

internal data class WallpaperDecodePlan(val left: Int, val top: Int, val width: Int, val height: Int, val sample: Int)
