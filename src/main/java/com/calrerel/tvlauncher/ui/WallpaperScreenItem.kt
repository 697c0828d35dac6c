/*
 * Grid item content that shows the slideshow settings only when isPro is true, passing the view
 * model's slideshow setter and message callback to the section; otherwise it renders nothing.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calrerel.tvlauncher.model.Appearance

internal class WallpaperScreenItem(
    private val isPro: Boolean,
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        if (isPro) {
            SlideshowSettingsSection(
                appearance.wallpaperSlideshow,
                viewModel::setWallpaperSlideshow,
                viewModel::showMessage,
                Modifier.fillMaxWidth(),
            )
        }
    }
}
