/*
 * Approves a redirect only for a move into an Amazon home HomeActivity from a non-home app, with
 * redirect supported, enabled and not paused, and at least 1500 ms since the last one. For
 * example, elapsed 10000 with last 9000 gives a 1000 ms gap, so no redirect.
 */
package com.calrerel.tvlauncher.firetv

object FireTvHomeDecision {
    fun shouldRedirect(
        supported: Boolean,
        enabled: Boolean,
        paused: Boolean,
        currentPackage: String,
        previousPackage: String?,
        activityName: String,
        elapsedMs: Long,
        lastRedirectMs: Long,
    ): Boolean =
        supported &&
            enabled &&
            !paused &&
            currentPackage in FireTvHomeControl.amazonHomePackages &&
            previousPackage != null &&
            previousPackage !in FireTvHomeControl.amazonHomePackages &&
            activityName.contains("HomeActivity", ignoreCase = true) &&
            elapsedMs - lastRedirectMs >= 1_500L
}
