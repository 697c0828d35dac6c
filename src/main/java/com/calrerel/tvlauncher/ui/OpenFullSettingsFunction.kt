/*
 * A no-argument callable that asks the view model to open full settings.
 */
package com.calrerel.tvlauncher.ui

private class OpenFullSettingsFunction(private val viewModel: LauncherViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openFullSettings()
    }
}
