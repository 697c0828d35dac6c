package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/** Built-in typefaces offered in the editor. */
@Serializable
enum class FontPreset { SYSTEM, SERIF, MONOSPACE, CONDENSED }
