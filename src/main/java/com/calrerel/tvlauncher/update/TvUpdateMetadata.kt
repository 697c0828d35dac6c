/*
 * Checks raw update fields and builds the metadata object only if every rule holds. Each failed
 * rule throws IllegalArgumentException with a user-facing message. The URL and checksum come back
 * normalized, and a separate helper decides whether a remote version is newer than the installed
 * one.
 */
package com.calrerel.tvlauncher.update

import java.net.URI
import java.util.Locale

data class TvUpdateMetadata(
    val versionCode: Int, val versionName: String, val apkUrl: String, val sha256: String, val sizeBytes: Long
)

/**
 * 50 MiB, which is 52,428,800 bytes.
 */
internal const val MAX_UPDATE_SIZE_BYTES = 50L * 1024L * 1024L

internal fun validateUpdateMetadata(
    versionCode: Int,
    versionName: String,
    apkUrl: String,
    sha256: String,
    sizeBytes: Long,
): TvUpdateMetadata {
    require(versionCode > 0) { "Update version code is invalid." }
    // For example, "1.2.0-rc+5" passes, while "1.2 beta" fails on the space.
    require(versionName.isNotBlank() && versionName.length <= 64 && versionName.all {
        it.isLetterOrDigit() || it in ".-_+"
    }) { "Update version name is invalid." }

    val uri = runCatching { URI(apkUrl) }.getOrNull()
    // Accepts only HTTPS to one fixed host on the default port, with no user info or fragment, and
    // a path ending in .apk. A query string is still allowed.
    require(
        uri != null &&
            uri.scheme.equals("https", ignoreCase = true) &&
            uri.host.equals("updates.example", ignoreCase = true) &&
            (uri.port == -1 || uri.port == 443) &&
            uri.rawUserInfo == null &&
            uri.rawFragment == null &&
            uri.path.endsWith(".apk", ignoreCase = true),
    ) { "Update APK URL must be an HTTPS download from updates.example." }
    // Exactly 64 hex digits in either case. The value is lowercased when returned.
    require(sha256.matches(Regex("^[a-fA-F0-9]{64}$"))) { "Update checksum is invalid." }
    require(sizeBytes in 1..MAX_UPDATE_SIZE_BYTES) { "Update APK must be no larger than 50 MB." }

    return TvUpdateMetadata(
        versionCode = versionCode,
        versionName = versionName,
        apkUrl = uri.toASCIIString(),
        sha256 = sha256.lowercase(Locale.ROOT),
        sizeBytes = sizeBytes,
    )
}

/**
 * Strictly greater, so a remote code equal to the installed one is not treated as an update.
 */
internal fun isNewerUpdate(remoteVersionCode: Int, installedVersionCode: Int) = remoteVersionCode > installedVersionCode
