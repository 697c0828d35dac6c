/*
 * A three-value enum whose stored form is its name, through HomeLayoutModeSerializer.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable(with = HomeLayoutModeSerializer::class)
enum class HomeLayoutMode { ROWS, GRID, DOCK }
