/*
 * Allows a restore only with consent, a recorded version that differs from the current one, no
 * attempt yet for this version, the service off, and the grant present.
 */
package com.calrerel.tvlauncher.firetv

object FireTvServiceRecoveryPolicy {
    fun shouldRestore(
        consent: Boolean,
        observedVersion: Long?,
        currentVersion: Long,
        attemptedVersion: Long?,
        serviceEnabled: Boolean,
        grantAvailable: Boolean,
    ): Boolean = consent &&
        observedVersion != null &&
        observedVersion != currentVersion &&
        attemptedVersion != currentVersion &&
        !serviceEnabled &&
        grantAvailable
}
