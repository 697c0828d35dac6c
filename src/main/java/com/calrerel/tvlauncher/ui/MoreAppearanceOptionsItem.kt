/*
 * Draws a fixed-height action tile with hard-coded text that invokes `openPro` on click; it shows
 * no setting value.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class MoreAppearanceOptionsItem(
    private val openPro: () -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // The tile's height is fixed at 126.dp and its width is left to the caller's grid layout.
        SquiffyActionTile(
            title = "MORE APPEARANCE OPTIONS",
            subtitle = "Activate Pro for advanced controls",
            onClick = openPro,
            modifier = Modifier.height(126.dp),
        )
    }
}
