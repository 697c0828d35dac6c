/*
 * One website row, serialized with kotlinx: id, title and ordered app ids.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteLauncherRow(
    val id: String,
    val title: String,
    val appIds: List<String>
)
