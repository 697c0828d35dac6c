package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/** Which parts of an appearance get applied. */
@Serializable
data class AppearanceApply(
    val colors: Boolean = true,
    val wallpaper: Boolean = true,
)
