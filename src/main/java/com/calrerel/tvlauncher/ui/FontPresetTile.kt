/*
 * Builds a settings tile that shows the active font preset by its enum name and, on each click,
 * cycles to the next FontPreset entry in declaration order by passing a copy function to
 * updateAppearance.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.FontPreset

internal class FontPresetTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val fontPresetLabel = appearance.fontPreset.name
        // indexOf plus one, taken modulo entries.size, wraps back to the first preset after the
        // last; with a single entry, each click sets that same preset again.
        val onFontPresetClick = {
            viewModel.updateAppearance {
                // Advance to the next font preset, wrapping around at the end.
                it.copy(
                    fontPreset = FontPreset.entries[
                        (FontPreset.entries.indexOf(it.fontPreset) + 1) % FontPreset.entries.size
                    ]
                )
            }
        }
        SquiffyCycleTile("FONT PRESET", fontPresetLabel, onFontPresetClick)
    }
}
