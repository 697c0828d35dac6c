/*
 * Wraps the view model's pending device sync call as a no-argument function.
 */
package com.calrerel.tvlauncher.ui

internal class ApplyPendingDeviceSync(
    private val viewModel: LauncherViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.applyPendingDeviceSync()
    }
}
