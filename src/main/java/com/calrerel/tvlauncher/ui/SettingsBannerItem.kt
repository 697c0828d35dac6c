/*
 * Adds the settings row that switches whether wide TV banner artwork is preferred. The row carries
 * the first-control focus requester so the screen can move focus onto it.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.calrerel.tvlauncher.model.Appearance

@Composable
internal fun LazyItemScope.SettingsBannerItem(
    appearance: Appearance,
    firstControlFocus: FocusRequester,
    viewModel: LauncherViewModel,
) {
    // The toggle negates preferTvBanners on the value that updateAppearance passes to the lambda,
    // not on this row's appearance parameter.
    SettingsToggleRow(
        "TV APP BANNERS",
        "Use wide artwork when an app provides it",
        appearance.preferTvBanners,
        Modifier.focusRequester(firstControlFocus),
    ) { viewModel.updateAppearance { it.copy(preferTvBanners = !it.preferTvBanners) } }
}
