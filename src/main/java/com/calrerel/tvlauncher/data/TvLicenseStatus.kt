package com.calrerel.tvlauncher.data

/**
 * What the licence repository reports and the screens show. verified turns false only when a
 * refresh failed and the last known status is kept; isValidating marks a check in flight.
 */
data class TvLicenseStatus(
    val hasProAccess: Boolean = false,
    val message: String = "",
    val lastValidatedAtEpochMs: Long? = null,
    val proExpiresAtEpochMs: Long? = null,
    val verified: Boolean = true,
    val isValidating: Boolean = false,
)
