/*
 * Serializable enum of three row density settings, from AIRY to COMPACT.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class RowDensity { AIRY, BALANCED, COMPACT }
