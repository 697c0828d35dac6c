package com.calrerel.tvlauncher.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LicenseRulesTest {
    private val day = 24L * 60 * 60 * 1000
    private val now = 1_000 * day

    private fun grace(
        statusCode: Int? = null,
        networkFailure: Boolean = statusCode == null,
        serverActive: Boolean = true,
        validatedAt: Long = now - day,
        expiresAt: Long? = null,
    ) = mayUseCachedProAfterFailure(statusCode, networkFailure, serverActive, validatedAt, now, expiresAt)

    @Test
    fun onlyTimeoutsRateLimitsAndServerErrorsAreTransient() {
        listOf(408, 429, 500, 503).forEach { assertEquals(LicenseFailureClassification.TRANSIENT, classifyLicenseFailure(it)) }
        listOf(400, 401, 403, 404, 410).forEach { assertEquals(LicenseFailureClassification.PERMANENT, classifyLicenseFailure(it)) }
    }

    @Test
    fun offlineGraceNeedsARecentActiveUnexpiredValidationAndATransientFailure() {
        assertTrue(grace())
        assertTrue(grace(statusCode = 503, validatedAt = now - 30 * day))
        assertFalse(grace(statusCode = 404))
        assertFalse(grace(validatedAt = now - 30 * day - 1))
        assertFalse(grace(validatedAt = now + 1))
        assertFalse(grace(validatedAt = 0L))
        assertFalse(grace(serverActive = false))
        assertFalse(grace(expiresAt = now))
    }

    @Test
    fun cachedStatusGivesProOnlyWithinGraceAndBeforeExpiry() {
        val active = StoredLicense("device", licenseToken = "t", lastValidatedAt = now - day, lastServerActive = true)
        assertTrue(cachedLicenseStatus(active, now).hasProAccess)
        assertFalse(cachedLicenseStatus(active.copy(proExpiresAt = now - 1), now).hasProAccess)
        assertFalse(cachedLicenseStatus(active, now + 30 * day).hasProAccess)
        assertFalse(cachedLicenseStatus(active.copy(licenseToken = null), now).hasProAccess)

        val signedOut = signedOutLicense(active.copy(playAppUserId = "u", playClaimToken = "c"))
        assertEquals(StoredLicense("device", signedOut = true), signedOut)
        assertFalse(cachedLicenseStatus(signedOut, now).hasProAccess)
    }

    @Test
    fun signOutRefusesWorkStartedBeforeIt() {
        val before = ProSessionEpoch.capture()
        ProSessionEpoch.requireCurrent(before)
        ProSessionEpoch.invalidate()
        assertThrows(IllegalStateException::class.java) { ProSessionEpoch.requireCurrent(before) }
        ProSessionEpoch.requireCurrent(ProSessionEpoch.capture())
    }
}
