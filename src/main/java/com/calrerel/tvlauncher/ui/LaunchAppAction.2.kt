package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

private class LaunchAppAction(private val viewModel: LauncherViewModel, private val app: InstalledApp) : () -> Unit {
    /**
     * Launches by package name only; the rest of the app record is not passed on.
     */
    override fun invoke() {
        viewModel.launchApp(app.packageName)
    }
}
