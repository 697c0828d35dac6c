/*
 * Draws one swatch in an accent colour grid. The item at the given index supplies a label and a
 * packed ARGB colour. A click switches the appearance to the custom accent style with that colour,
 * through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

class AccentSwatchItem(
    private val items: List<Pair<String, Int>>,
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel
) {

    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // A swatch shows as selected only when the custom style is active and the stored colour
        // matches, so an equal colour under another style still reads USE COLOR.
        val selected = appearance.accentStyle == AccentStyle.CUSTOM && appearance.customAccent == item.second
        SquiffyActionTile(
            title = item.first,
            subtitle = if (selected) "SELECTED" else "USE COLOR",
            onClick = {
                viewModel.updateAppearance { it.copy(accentStyle = AccentStyle.CUSTOM, customAccent = item.second) }
            },
            modifier = Modifier.height(112.dp),
            accent = Color(item.second)
        )
    }
}
