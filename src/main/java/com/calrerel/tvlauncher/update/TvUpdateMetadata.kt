package com.calrerel.tvlauncher.update

/**
 * Describes a published APK: its version, download location, expected SHA-256 digest and size in
 * bytes.
 */
internal data class TvUpdateMetadata(
    val versionCode: Int, val versionName: String, val apkUrl: String, val sha256: String, val sizeBytes: Long
)
