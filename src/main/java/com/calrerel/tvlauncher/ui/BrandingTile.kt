package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.model.Appearance

internal class BrandingTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val showBranding = appearance.showBranding
        // The flag is negated from the state passed to updateAppearance, not from the
        // captured showBranding, so a stale composition value is never written back.
        val onBrandingToggle = {
            viewModel.updateAppearance { it.copy(showBranding = !it.showBranding) }
        }
        SquiffyToggleTile("TVAPPLAUNCH\u042F BRANDING", showBranding, onBrandingToggle)
    }
}
