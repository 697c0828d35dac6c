/*
 * Serializable enum of three label modes: always shown, focus only, hidden.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class LabelStyle {
    ALWAYS_VISIBLE,
    FOCUS_ONLY,
    HIDDEN,
}
