package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus

/** Reads the local licence status, falling back to a sign-out failure status. */
suspend fun statusAfterSignOut(
    model: LauncherViewModel,
): TvLicenseStatus =
    runCatching { model.licenseRepository.localStatus() }
        .getOrElse {
            // Any failure reading local status yields a status carrying the sign-out failure
            // message.
            TvLicenseStatus(
                message = "Secure sign-out failed; check Pro status.",
            )
        }
