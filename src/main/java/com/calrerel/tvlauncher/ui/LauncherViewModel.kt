package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.SystemRowKind

/**
 * Null means still starting: both a configuration and a loaded local license are needed before a
 * ready state exists.
 */
fun readyLauncherState(
    configuration: LauncherConfiguration?,
    licenseStatus: TvLicenseStatus,
    localLicenseLoaded: Boolean
): LauncherStartupState? =
    if (configuration == null || !localLicenseLoaded) null
    else LauncherStartupState(configuration, licenseStatus)

/**
 * Keeps every other field of the last known status and marks it unverified, so a failed refresh
 * does not drop the cached license.
 */
fun licenseStatusAfterRefreshFailure(
    previous: TvLicenseStatus,
    error: Throwable
): TvLicenseStatus =
    previous.copy(
        verified = false,
        serverMessage =
            "Pro status could not be checked: ${error.message ?: "unknown error"}"
    )

/**
 * Home resets to just the favourites and recent system rows; Int.MAX_VALUE keeps the home row
 * order at the far end.
 */
fun resetHomeLayout(profile: LauncherProfile): LauncherProfile =
    profile.copy(
        homeApps = emptyList(),
        homeRows =
            listOf(
                AppRow(
                    id = "favourites",
                    title = "FAVOURITES",
                    systemKind = SystemRowKind.FAVOURITES
                ),
                AppRow(id = "recent", title = "RECENT", systemKind = SystemRowKind.RECENT)
            ),
        quickButtons = emptyList(),
        homeRowOrder = Int.MAX_VALUE,
        profileIcon = null,
        profileImagePath = null,
        profileImages = emptyList(),
        homeSlots = emptyList()
    )
