/*
 * Bound click callback: invoking it has the view model launch this app's package.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

internal class LaunchAppAction(
    private val viewModel: LauncherViewModel,
    private val app: InstalledApp,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.launchApp(app.packageName)
    }
}
