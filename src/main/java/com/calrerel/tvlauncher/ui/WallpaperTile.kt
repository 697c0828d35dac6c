/*
 * Shows a full-width action tile that, when clicked, passes the wallpaper screen to the caller's
 * navigate callback.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

@Composable
internal fun LazyItemScope.WallpaperTile(navigate: (Screen) -> Unit) {
    // Null goes where the category tile passes a description string.
    SquiffyActionTile(stringResource(R.string.nav_wallpaper), null, onClick = { navigate(Screen.WALLPAPER) }, modifier = Modifier.fillMaxWidth())
}
