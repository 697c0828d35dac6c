package com.calrerel.tvlauncher.ui

/**
 * Tiles that fit a row, tile width, and drawn row width.
 */
data class HomeRowFit(
    val slots: Int,
    val tileWidth: Int,
    val contentWidth: Int,
)
