/*
 * Settings-list row with fixed English text that sends navigate to Screen.APK_INSTALLS when
 * clicked.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsInstallsRow(navigate: (Screen) -> Unit) {
    // The click lambda is remembered per navigate instance, so recomposition reuses it unless the
    // callback changes.
    SettingsNavigationRow(
        icon = Icons.Rounded.Apps,
        title = "CHECK STUDIO INSTALLS",
        detail = "Review and approve queued APKs",
        onClick = remember(navigate) { { navigate(Screen.APK_INSTALLS) } }
    )
}
