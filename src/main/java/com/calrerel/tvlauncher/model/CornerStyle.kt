package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/** Corner shape. */
@Serializable
enum class CornerStyle { ROUNDED, SQUARE, PILL }
