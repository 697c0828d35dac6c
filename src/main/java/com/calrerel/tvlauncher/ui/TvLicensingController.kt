package com.calrerel.tvlauncher.ui

/** Rechecks the Pro licence each time the launcher comes to the front, until disposed. */
internal class TvLicensingController(private val viewModel: LauncherViewModel) {
    private var disposed = false

    fun refresh() {
        if (!disposed) viewModel.refreshLicenseStatus()
    }

    fun dispose() {
        disposed = true
    }
}
