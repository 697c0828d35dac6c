/*
 * Settings-list row that opens Screen.WALLPAPER through navigate, with an image icon and a title
 * and detail from string resources.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

@Composable
fun LazyItemScope.SettingsWallpaperRow(navigate: (Screen) -> Unit) {
    // Because remember is keyed on navigate, passing a new callback replaces the stored click
    // lambda; otherwise the same lambda is reused.
    SettingsNavigationRow(
        icon = Icons.Rounded.Image,
        title = stringResource(R.string.nav_wallpaper),
        detail = stringResource(R.string.core_settings_wallpaper_detail),
        onClick = remember(navigate) { { navigate(Screen.WALLPAPER) } }
    )
}
