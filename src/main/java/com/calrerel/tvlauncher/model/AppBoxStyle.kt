package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a partially specified style still decodes.
 */
@Serializable
data class AppBoxStyle(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val borderColor: String? = null,
    val cornerStyle: CornerStyle? = null
)

/**
 * A "#RRGGBB" value of [style] as an opaque ARGB Int; null, or any other form, gives null.
 */
fun color(style: AppBoxStyle, value: String?): Int? =
    value?.takeIf { it.matches(Regex("^#[0-9A-Fa-f]{6}$")) }?.let { (0xFF000000L or it.drop(1).toLong(16)).toInt() }
