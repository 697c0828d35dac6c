/*
 * Pairs the launcher configuration with the TV license status as one startup value.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.LauncherConfiguration

internal data class LauncherStartupState(
    val configuration: LauncherConfiguration,
    val licenseStatus: TvLicenseStatus,
)
