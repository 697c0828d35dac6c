/*
 * Adds the row that turns the held-Menu shortcut on and off. It works from four flags the caller
 * has already captured: the saved menu setting, the service being enabled, the service being
 * connected, and the grant. When a change is saved, it bumps a shared revision counter; when a
 * requirement is missing, it shows a view model message instead.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class FireTvSetupMenuToggleItem(
    private val menu: Boolean,
    private val serviceEnabled: Boolean,
    private val connected: Boolean,
    private val granted: Boolean,
    private val context: Context,
    private val viewModel: LauncherViewModel,
    private val revision: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Item() {
        // The description checks run in order, and the first match wins. For example, with menu
        // off, granted and enabled true, and connected false, the row reads "Wait for the service
        // to start".
        SettingsToggleRow(
            title = "HOLD MENU → TVAPPLAUNCHЯ",
            description = if (menu && (!serviceEnabled || !connected)) "Saved ON, but inactive until the service starts"
            else if (menu) "Press OK to turn off · short Menu presses stay normal"
            else if (!granted && !serviceEnabled) "ADB permission needed · see setup below"
            else if (!serviceEnabled) "Enable the service above first"
            else if (!connected) "Wait for the service to start"
            else "Press OK to turn on · short Menu presses stay normal",
            enabled = menu,
            onToggle = {
                if (menu) {
                    FireTvHomeControl.setMenu(context, false)
                    // revision is snapshot state, so incrementing it recomposes anything that
                    // reads it after the setting is saved.
                    revision.intValue++
                } else if (!granted && !serviceEnabled) {
                    viewModel.showMessage("Complete the ADB setup below, then enable the service.")
                } else if (serviceEnabled && connected) {
                    // Turning the shortcut on needs the service to be both enabled and connected.
                    // In every other case, turning it off is always allowed.
                    FireTvHomeControl.setMenu(context, true)
                    revision.intValue++
                } else {
                    viewModel.showMessage("Enable the service and wait for it to start first.")
                }
            }
        )
    }
}
