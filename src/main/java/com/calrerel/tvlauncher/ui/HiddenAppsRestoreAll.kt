/*
 * Click action that asks the view model to restore all hidden apps.
 */
package com.calrerel.tvlauncher.ui

internal class HiddenAppsRestoreAll(
    private val viewModel: LauncherViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreAllHidden()
    }
}
