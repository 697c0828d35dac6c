/*
 * Wraps readyLauncherState as a callable object, yielding a LauncherStartupState only once a
 * configuration exists and the local license has loaded, else null.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.LauncherConfiguration

internal object LauncherStartupStateFunction {
    operator fun invoke(
        configuration: LauncherConfiguration?,
        status: TvLicenseStatus,
        localLicenseLoaded: Boolean
    ): LauncherStartupState? =
        readyLauncherState(configuration, status, localLicenseLoaded)
}
