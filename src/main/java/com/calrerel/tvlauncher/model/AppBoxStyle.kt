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
