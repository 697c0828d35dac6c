/*
 * Holds fixed integer durations for focus, move, dialog, wallpaper and content animations.
 */
package com.calrerel.tvlauncher.ui.theme

object SquiffyMotion {
    const val FastFocus = 140
    const val NormalFocus = 165
    const val MoveAnimation = 200
    const val DialogEnter = 190
    const val WallpaperTransition = 300
    const val ContentTransition = 220
}
