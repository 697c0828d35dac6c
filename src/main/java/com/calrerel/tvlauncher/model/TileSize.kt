/*
 * Serializable tile size choices, each carrying its width in dp, from 96 to 170.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class TileSize(val widthDp: Int) {
    COMPACT(96),
    STANDARD(120),
    LARGE(144),
    CINEMA(170)
}
