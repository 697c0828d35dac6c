/*
 * Builds a settings tile that shows the focus intensity as a percent label and, on each click,
 * moves it one step through a fixed cycle by handing a copy function to the view model's
 * updateAppearance.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class FocusIntensityTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Multiplying by 100 and truncating with toInt builds the label, so 1.5 shows as "150%"
        // and 0.25 as "25%".
        val focusIntensityPercent = (appearance.focusIntensity * 100).toInt().toString() + "%"
        // From 0, clicks give 0.5, 1.0, 1.5, 2.0, then 0; an off-step value such as 1.7 becomes
        // 2.0 by coercion.
        val onFocusIntensityClick = {
            viewModel.updateAppearance {
                // Step up by 0.5 to a maximum of 2.0, then wrap back to 0.
                it.copy(
                    focusIntensity = if (it.focusIntensity >= 2.0f) 0.0f else (it.focusIntensity + 0.5f).coerceAtMost(2.0f)
                )
            }
        }
        SquiffyCycleTile("FOCUS INTENSITY", focusIntensityPercent, onFocusIntensityClick)
    }
}
