package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that cycles through every AccentStyle entry in declaration order.
 */
internal class AppearanceAccentStyleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        val styles = AccentStyle.entries
        // Underscores in the enum name become spaces for display, so a name such as A_B is shown
        // as "A B".
        val value = appearance.accentStyle.name.replace('_', ' ')
        // Keyed on the view model only; the current style is read inside the update, so each click
        // advances from the latest stored value. The modulo wraps the last entry back to the
        // first. If the current style is not in the list, indexOf gives -1 and the next style is
        // the first entry.
        val onClick = remember(viewModel) {
            { viewModel.updateAppearance { it.copy(accentStyle = styles[(styles.indexOf(it.accentStyle) + 1) % styles.size]) } }
        }
        SquiffyCycleTile("ACCENT STYLE", value, onClick)
    }
}
