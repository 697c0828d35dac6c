/*
 * Shows the download-and-install action for the launcher manager. Its title comes from the install
 * state, and a click sets a caller-owned flag that shows the install disclosure.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState

internal class AndroidTvHomeScreenInstallItem(
    private val launcherManagerInstallState: LauncherManagerInstallUiState,
    private val viewModel: LauncherViewModel,
    private val showLauncherManagerInstallDisclosure: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val title =
            if (launcherManagerInstallState.isDownloading) "DOWNLOADING LAUNCHER MANAGER\u2026"
            else "DOWNLOAD & INSTALL LAUNCHER MANAGER"
        val apps = Icons.Rounded.Apps
        // Opens the install disclosure unless a download is already running.
        val onClick = remember(viewModel, launcherManagerInstallState) {
            {
                // The lambda is remembered with the state as a key, so each new state rebuilds it
                // and this check sees the current isDownloading. Clicks during a download change
                // nothing.
                if (!launcherManagerInstallState.isDownloading) {
                    showLauncherManagerInstallDisclosure.value = true
                }
            }
        }
        FireTvSetupAction(
            title,
            "Verified APK \u00b7 Android asks for your permission before installing",
            apps,
            onClick,
        )
    }
}
