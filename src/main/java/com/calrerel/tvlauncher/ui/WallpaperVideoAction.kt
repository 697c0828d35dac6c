/*
 * Names three video wallpaper actions: prepare, release, or none.
 */
package com.calrerel.tvlauncher.ui

internal enum class WallpaperVideoAction { PREPARE, RELEASE, NONE }
