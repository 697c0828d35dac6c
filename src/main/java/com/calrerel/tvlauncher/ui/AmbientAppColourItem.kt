/*
 * Draws a toggle tile that flips the ambient app colour flag in the appearance held by the view
 * model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calrerel.tvlauncher.model.Appearance

internal class AmbientAppColourItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        SquiffyToggleTile(
            title = "AMBIENT APP COLOUR",
            checked = appearance.showAmbientAppColour,
            onClick = remember(viewModel) {
                {
                    // The flag is flipped on the `current` value passed in, not on the captured
                    // `appearance`, so the click handler stays correct even though it is
                    // remembered only on `viewModel`.
                    viewModel.updateAppearance { current ->
                        current.copy(showAmbientAppColour = !current.showAmbientAppColour)
                    }
                }
            },
        )
    }
}
