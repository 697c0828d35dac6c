package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.isWithinProOfflineGrace

/**
 * 408, 429 and every 5xx may pass on retry; every other status will not.
 */
internal fun classifyLicenseFailure(statusCode: Int): LicenseFailureClassification =
    if (statusCode == 408 || statusCode == 429 || statusCode >= 500) {
        // Only TRANSIENT lets mayUseCachedProAfterFailure keep cached Pro.
        LicenseFailureClassification.TRANSIENT
    } else {
        // Every 4xx except 408 and 429 is permanent, and so is any status below 500 that is not
        // listed above.
        LicenseFailureClassification.PERMANENT
    }

internal fun activationFailureMessage(statusCode: Int? = null, networkFailure: Boolean = false): String =
    when {
        // A network failure wins over any status code passed with it.
        networkFailure -> "Unable to reach the Pro service. Check the network and try again."
        // 404 gets its own message; it is matched before the transient check, though it is
        // permanent anyway.
        statusCode == 404 -> "Pro license API is not published yet (HTTP 404)."
        // 408, 429 and 5xx share one retry message.
        statusCode != null && classifyLicenseFailure(statusCode) == LicenseFailureClassification.TRANSIENT ->
            "Pro service is temporarily unavailable. Try again shortly."
        else -> "Pro activation failed (HTTP $statusCode)."
    }

/**
 * A failed check keeps cached Pro only when the failure was the network or a transient status and
 * the cache is still within its grace.
 */
internal fun mayUseCachedProAfterFailure(
    statusCode: Int? = null,
    networkFailure: Boolean = false,
    serverActive: Boolean,
    lastValidatedAtEpochMs: Long,
    nowEpochMs: Long,
    proExpiresAtEpochMs: Long?,
): Boolean =
    (networkFailure || statusCode?.let(::classifyLicenseFailure) == LicenseFailureClassification.TRANSIENT) &&
        withinGrace(serverActive, lastValidatedAtEpochMs, nowEpochMs, proExpiresAtEpochMs)

/**
 * The last validation found the license active, the clock has not moved back since, the grace
 * period has not run out and the license has not expired.
 */
private fun withinGrace(serverActive: Boolean, validatedAt: Long, now: Long, expiresAt: Long?): Boolean =
    isWithinProOfflineGrace(serverActive, validatedAt, now) && (expiresAt == null || now < expiresAt)

/**
 * The status from the stored license alone, without asking the server.
 */
internal fun cachedLicenseStatus(stored: StoredLicense, now: Long): TvLicenseStatus = when {
    // No token means Free, whatever validation or expiry is still stored.
    stored.licenseToken == null -> TvLicenseStatus(message = "Free plan · no Pro code activated")
    // Grace needs the last server answer to be active, the clock not moved back, the grace not run
    // out and now before any expiry.
    withinGrace(stored.lastServerActive, stored.lastValidatedAt, now, stored.proExpiresAt) -> TvLicenseStatus(
        hasProAccess = true,
        message = "Pro is active on this TV.",
        lastValidatedAtEpochMs = stored.lastValidatedAt,
        proExpiresAtEpochMs = stored.proExpiresAt,
    )
    else -> TvLicenseStatus(
        message = "Pro needs to be validated. Connect to validate.",
        lastValidatedAtEpochMs = stored.lastValidatedAt.takeIf { it > 0L },
    )
}

/**
 * Keeps only the device id: the token, validation, expiry and Play session are dropped, and the
 * flag stops offers from opening a new session until a restore or activation.
 */
internal fun signedOutLicense(stored: StoredLicense): StoredLicense =
    StoredLicense(deviceId = stored.deviceId, signedOut = true)
