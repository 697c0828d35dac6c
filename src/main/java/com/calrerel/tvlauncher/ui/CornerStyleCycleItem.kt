/*
 * A settings tile that shows the current corner style; each press moves to the next CornerStyle
 * through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.CornerStyle

@Composable
internal fun LazyGridItemScope.CornerStyleCycleItem(appearance: Appearance, viewModel: LauncherViewModel) {
    // The style is read from the Appearance given to updateAppearance, not the parameter, so
    // keying on viewModel alone suffices; +1 modulo size wraps the last entry to the first.
    val onClick = remember(viewModel) {
        { viewModel.updateAppearance { it.copy(cornerStyle = CornerStyle.entries[(CornerStyle.entries.indexOf(it.cornerStyle) + 1) % CornerStyle.entries.size]) } }
    }
    SquiffyCycleTile("CORNER STYLE", appearance.cornerStyle.name, onClick)
}
