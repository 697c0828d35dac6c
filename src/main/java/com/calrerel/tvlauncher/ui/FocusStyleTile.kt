/*
 * Builds a settings tile that labels the current focus style with its enum constant name and, on
 * each click, moves to the next FocusStyle entry through the view model's updateAppearance.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.FocusStyle

internal class FocusStyleTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The label is the constant's declared name exactly as written in the enum.
        val focusStyleLabel = appearance.focusStyle.name
        // The index comes from the state passed to the lambda, so the step starts from the latest
        // appearance; when the style is the last entry, index + 1 equals entries.size and the
        // modulo wraps it to 0, the first entry.
        val onFocusStyleClick = {
            viewModel.updateAppearance {
                // Advance to the next focus style, wrapping around at the end.
                it.copy(
                    focusStyle = FocusStyle.entries[
                        (FocusStyle.entries.indexOf(it.focusStyle) + 1) % FocusStyle.entries.size
                    ]
                )
            }
        }
        SquiffyCycleTile("FOCUS STYLE", focusStyleLabel, onFocusStyleClick)
    }
}
