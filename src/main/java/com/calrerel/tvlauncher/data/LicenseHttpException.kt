/*
 * Carries the HTTP status of a failed license request; a 404 gets its own message, other codes a
 * generic one.
 */
package com.calrerel.tvlauncher.data

internal class LicenseHttpException(val statusCode: Int) : IllegalStateException(
    if (statusCode == 404) {
        "Pro license API is not published yet (HTTP 404)."
    } else {
        "Pro service returned HTTP $statusCode."
    },
)
