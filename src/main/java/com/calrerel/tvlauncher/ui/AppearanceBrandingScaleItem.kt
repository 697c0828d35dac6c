/*
 * Draws the branding-size tile, which shows the current scale as a whole percentage and raises it
 * by 0.1 on each click. Once the scale reaches 1.4, the next click wraps it back to 0.4.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceBrandingScaleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyCycleTile(
            title = "BRANDING SIZE",
            value = "${(appearance.brandingScale * 100).toInt()}%",
            onClick = {
                viewModel.updateAppearance {
                    // At 1.4 or above the next value is 0.4. Otherwise 0.1 is added and the result
                    // is capped at 1.4, so 1.35 becomes 1.4 rather than 1.45.
                    it.copy(
                        brandingScale = if (it.brandingScale >= 1.4f) 0.4f else {
                            (
                                it.brandingScale + 0.1f
                                ).coerceAtMost(1.4f)
                        },
                    )
                }
            },
        )
    }
}
