package com.calrerel.tvlauncher.data

/**
 * Begins a test behind the licence check: stores a validated licence with [token] through
 * TvLicenseRepository's own private write (AES-GCM under the keystore stand-in), as an activation
 * leaves it. Needs the AndroidKeyStore stand-in installed (StubServers does it).
 */
internal fun TvLicenseRepository.storeActiveLicence(token: String) {
    TvLicenseRepository::class.java.getDeclaredMethod("write", StoredLicense::class.java)
        .apply { isAccessible = true }
        .invoke(this, StoredLicense(deviceId(), token, System.currentTimeMillis(), lastServerActive = true))
}
