/*
 * Draws a toggle tile that turns the focus animation on or off in the appearance held by the view
 * model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calrerel.tvlauncher.model.Appearance

internal class FocusAnimationItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        SquiffyToggleTile(
            title = "FOCUS ANIMATION",
            checked = appearance.focusAnimation,
            onClick = remember(viewModel) {
                {
                    // The new value is the inverse of `current.focusAnimation`, the state handed
                    // in by `updateAppearance`, so the handler remembered only on `viewModel`
                    // never uses stale `appearance` data.
                    viewModel.updateAppearance { current ->
                        current.copy(focusAnimation = !current.focusAnimation)
                    }
                }
            },
        )
    }
}
