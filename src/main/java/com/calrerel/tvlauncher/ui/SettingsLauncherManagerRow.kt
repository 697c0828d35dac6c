/*
 * Settings-list row that opens Screen.ANDROID_TV_HOME through navigate, using the same home icon
 * as the Fire TV row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsLauncherManagerRow(
    navigate: (Screen) -> Unit
) {
    // Keying remember on navigate keeps the same click lambda across recompositions.
    SettingsNavigationRow(
        icon = Icons.Rounded.Home,
        title = "LAUNCHER MANAGER",
        detail = "Android TV / Google TV Home-button setup",
        onClick = remember(navigate) { { navigate(Screen.ANDROID_TV_HOME) } }
    )
}
