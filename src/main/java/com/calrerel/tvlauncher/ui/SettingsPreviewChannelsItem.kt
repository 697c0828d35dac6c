/*
 * Renders the preview channels setting as a toggle row. Its description and its click action both
 * depend on whether the setting is on, whether TV listings access is granted, and the device's API
 * level. The description and the click are checked in the same order, so the text shown matches
 * what a click will do. A click either requests READ_TV_LISTINGS through the supplied launcher,
 * changes showPreviewChannels through the view model, or posts a message.
 */
package com.calrerel.tvlauncher.ui

import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

class SettingsPreviewChannelsItem(
    private val appearance: Appearance,
    private val listingsGranted: Boolean,
    private val requestPreviewListingsPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsToggleRow(
            title = "TV PREVIEW CHANNELS",
            description = if (appearance.showPreviewChannels && !listingsGranted) {
                "On, but Android has not granted TV listings access · select to retry"
            } else if (appearance.showPreviewChannels) {
                "Show readable Android TV preview channels on Home (not Amazon Home recommendations)"
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                "Requires Android 8.0 (API 26) or later"
            } else {
                "Off by default · requires TV listings permission"
            },
            enabled = appearance.showPreviewChannels,
            onToggle = remember(appearance, listingsGranted, requestPreviewListingsPermission, viewModel) {
                {
                    when {
                        // When the setting is on but access is not granted, a click retries the
                        // permission request instead of turning the setting off.
                        appearance.showPreviewChannels && !listingsGranted ->
                            requestPreviewListingsPermission.launch("android.permission.READ_TV_LISTINGS")
                        appearance.showPreviewChannels ->
                            viewModel.updateAppearance { state -> state.copy(showPreviewChannels = false) }
                        // Checked only after both "on" cases, so on older devices a setting that
                        // is already on is still handled by the branches above.
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ->
                            viewModel.showMessage("Preview channels require Android 8.0 (API 26) or later.")
                        // Example: with the setting off, API 26 or later and access granted, a
                        // click turns it on directly. With it off and access not granted, the
                        // click falls to the else branch and requests the permission without
                        // changing the setting here.
                        listingsGranted ->
                            viewModel.updateAppearance { state -> state.copy(showPreviewChannels = true) }
                        else -> requestPreviewListingsPermission.launch("android.permission.READ_TV_LISTINGS")
                    }
                }
            },
        )
    }
}
