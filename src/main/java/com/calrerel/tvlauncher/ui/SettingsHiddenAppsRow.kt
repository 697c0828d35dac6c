/*
 * Settings-list row that opens Screen.HIDDEN_APPS through the caller's navigate callback, with its
 * title and detail read from string resources.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

@Composable
fun LazyItemScope.SettingsHiddenAppsRow(navigate: (Screen) -> Unit) {
    // Because remember is keyed on navigate, the click lambda is reused until a different callback
    // is passed in.
    SettingsNavigationRow(
        icon = Icons.Rounded.VisibilityOff,
        title = stringResource(R.string.nav_hidden_apps),
        detail = stringResource(R.string.core_settings_hidden_detail),
        onClick = remember(navigate) { { navigate(Screen.HIDDEN_APPS) } }
    )
}
