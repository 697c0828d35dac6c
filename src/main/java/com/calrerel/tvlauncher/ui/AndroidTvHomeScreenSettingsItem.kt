/*
 * Shows a setup action that opens TV settings through the view model, so the user can find the ADB
 * or network debugging option.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class AndroidTvHomeScreenSettingsItem(
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        val settings = Icons.Rounded.Settings
        // The bound method reference is remembered per view model, so the same click handler is
        // passed on every recomposition.
        val openSettings = remember(viewModel) { viewModel::openTvSettingsForDebugging }
        FireTvSetupAction(
            "OPEN TV SETTINGS FOR ADB",
            "Find About \u2192 Build, then ADB / Network debugging",
            settings,
            openSettings,
        )
    }
}
