/*
 * Holds a device's stored license and Play session state as one serializable record, where every
 * field except deviceId has a default.
 */
package com.calrerel.tvlauncher.data

import kotlinx.serialization.Serializable

/**
 * The defaults let decoding fill in fields missing from stored data, so only deviceId must be
 * present.
 */
@Serializable
data class StoredLicense(
    val deviceId: String,
    val licenseToken: String? = null,
    val lastValidatedAt: Long = 0L,
    val lastServerActive: Boolean = false,
    val proExpiresAt: Long? = null,
    val playAppUserId: String? = null,
    val playClaimToken: String? = null,
    val playSessionUpdatedAtEpochMs: Long = 0L,
    val lastPlayActivationCode: String? = null,
    val signedOut: Boolean = false,
)
