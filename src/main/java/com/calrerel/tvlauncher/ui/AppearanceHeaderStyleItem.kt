/*
 * Draws the header-style tile, which shows the enum constant's name. Each click switches
 * homeHeaderStyle through updateAppearance.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.HomeHeaderStyle

internal class AppearanceHeaderStyleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyCycleTile(
            title = "HEADER STYLE",
            value = appearance.homeHeaderStyle.name,
            onClick = {
                viewModel.updateAppearance {
                    // Only STUDIO maps to CLASSIC, and every other value maps to STUDIO, so
                    // repeated clicks alternate between those two styles.
                    it.copy(
                        homeHeaderStyle = if (it.homeHeaderStyle == HomeHeaderStyle.STUDIO) {
                            HomeHeaderStyle.CLASSIC
                        } else {
                            HomeHeaderStyle.STUDIO
                        },
                    )
                }
            },
        )
    }
}
