/*
 * A settings tile that shows the current label style; each press moves to the next LabelStyle
 * through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.LabelStyle

@Composable
internal fun LazyGridItemScope.LabelStyleCycleItem(appearance: Appearance, viewModel: LauncherViewModel) {
    // The current value comes from the Appearance passed into updateAppearance, so keying on
    // viewModel is enough; modulo size wraps the last style to the first.
    val onClick = remember(viewModel) {
        { viewModel.updateAppearance { it.copy(labelStyle = LabelStyle.entries[(LabelStyle.entries.indexOf(it.labelStyle) + 1) % LabelStyle.entries.size]) } }
    }
    // Underscores in the enum name are shown as spaces.
    SquiffyCycleTile("APP LABELS", appearance.labelStyle.name.replace('_', ' '), onClick)
}
