/*
 * Serializable set of three tile looks: minimal, soft and glass.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class TileStyle {
    MINIMAL,
    SOFT,
    GLASS
}
