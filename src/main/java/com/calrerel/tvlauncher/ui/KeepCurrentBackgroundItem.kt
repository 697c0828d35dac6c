/*
 * Renders a tile that cancels a wallpaper preview. It copies the saved wallpaper id and custom URI
 * from the appearance back into the two pending states, which are shared with the wallpaper tiles.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class KeepCurrentBackgroundItem(
    private val pendingId: MutableState<String?>,
    private val appearance: Appearance,
    private val pendingUri: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        val cancelLabel = stringResource(R.string.core_wallpaper_cancel_preview)
        // Both pending values are written in one click, so the pending pair matches the saved
        // appearance whether that appearance uses a built-in id or a custom URI.
        SquiffyActionTile(
            title = cancelLabel,
            subtitle = "Keep current background",
            onClick = {
                pendingId.value = appearance.wallpaperId
                pendingUri.value = appearance.customWallpaperUri
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
