package com.calrerel.tvlauncher.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A row on the home screen. Each row has a title and the packages placed in it,
 * and may be marked as a system row with [systemKind].
 */
@Serializable
data class AppRow(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val appPackages: List<String> = emptyList(),
    val hidden: Boolean = false,
    val systemKind: SystemRowKind? = null,
)
