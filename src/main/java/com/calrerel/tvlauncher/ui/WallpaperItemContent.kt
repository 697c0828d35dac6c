/*
 * Draws one built-in wallpaper tile per grid index from (id, name) pairs. The tile is a rounded
 * box filled with that wallpaper's brush, with a label that reflects the pending and saved
 * selections.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.accentColor

internal class WallpaperItemContent(
    private val items: List<Pair<String, String>>,
    private val appearance: Appearance,
    private val pendingId: MutableState<String?>,
    private val pendingUri: MutableState<String?>,
    private val preview: Appearance,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be inside items, or this lookup throws.
        val (id, name) = items[index]
        Box(
            Modifier
                .height(145.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(wallpaperBrush(id)),
            contentAlignment = Alignment.BottomStart,
        ) {
            // A click sets the pending id and clears the pending URI, so a built-in wallpaper
            // replaces any pending custom image.
            SquiffyActionTile(
                title = name,
                subtitle = when {
                    // Pending is checked before saved. For example, if both the pending id and the
                    // saved id are "x", tile x reads PREVIEWING rather than CURRENT.
                    pendingId.value == id -> "PREVIEWING"
                    appearance.wallpaperId == id -> "CURRENT"
                    else -> "PREVIEW"
                },
                onClick = {
                    pendingId.value = id
                    pendingUri.value = null
                },
                modifier = Modifier.fillMaxWidth(),
                accent = if (pendingId.value == id) accentColor(preview) else SquiffyColors.textMuted,
            )
        }
    }
}
