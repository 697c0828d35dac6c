/*
 * Serializable pairing that assigns an AppBoxStyle to the row identified by rowId.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class RowTileStyle(val rowId: String, val style: AppBoxStyle)
