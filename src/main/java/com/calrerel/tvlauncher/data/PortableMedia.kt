/*
 * Serializable record of one media file's path, kind, SHA-256 digest and byte size.
 */
package com.calrerel.tvlauncher.data

import kotlinx.serialization.Serializable

@Serializable
data class PortableMedia(
    val path: String,
    val kind: String,
    val sha256: String,
    val bytes: Long,
)
