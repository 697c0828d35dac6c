/*
 * Shows one line of install status text, picking an error, a progress line or a plain message from
 * the install state.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState

internal class AndroidTvHomeScreenInstallStatusItem(
    private val launcherManagerInstallState: LauncherManagerInstallUiState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // An error always wins. Because / binds tighter than +, downloadedBytes is divided by 1024
        // before it is joined, so a download shows the message, a space, that quotient and a fixed
        // " KB / 1424 KB".
        val message = launcherManagerInstallState.error
            ?: if (launcherManagerInstallState.isDownloading) {
                launcherManagerInstallState.message + " " +
                    launcherManagerInstallState.downloadedBytes / 1024 + " KB / 1424 KB"
            } else {
                launcherManagerInstallState.message
            }
        // Errors use the primary text colour and all other status uses the secondary one.
        Text(
            message,
            color =
                if (launcherManagerInstallState.error != null) SquiffyColors.textPrimary
                else SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
    }
}
