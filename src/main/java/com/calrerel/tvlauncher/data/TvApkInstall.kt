/*
 * Immutable metadata for one pending APK install listed by the server.
 */
package com.calrerel.tvlauncher.data

data class TvApkInstall(
    val id: String,
    val assetId: String,
    val name: String,
    val sizeBytes: Long,
    val sha256: String,
    val createdAt: String
)
