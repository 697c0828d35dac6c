/*
 * Settings-list row that sends the caller's navigate callback to Screen.FIRE_TV when clicked.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsFireTvHomeRow(
    navigate: (Screen) -> Unit
) {
    // Keying remember on navigate keeps one click lambda across recompositions until the callback
    // itself changes.
    SettingsNavigationRow(
        icon = Icons.Rounded.Home,
        title = "FIRE TV HOME & MENU",
        detail = "Home and hold-Menu switches",
        onClick = remember(navigate) { { navigate(Screen.FIRE_TV) } }
    )
}
