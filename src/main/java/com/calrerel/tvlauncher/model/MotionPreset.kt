/*
 * Serializable set of three motion presets: off, subtle and smooth.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class MotionPreset {
    OFF,
    SUBTLE,
    SMOOTH,
}
