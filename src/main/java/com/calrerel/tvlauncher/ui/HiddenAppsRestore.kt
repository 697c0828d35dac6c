/*
 * Click action that asks the view model to restore one hidden app by its package name.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

internal class HiddenAppsRestore(
    private val viewModel: LauncherViewModel,
    private val app: InstalledApp
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreApp(app.packageName)
    }
}
