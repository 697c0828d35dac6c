/*
 * Builds the settings row for redirecting the Home button, deriving both its description and its
 * click action from the same four flags. A click does one of three things: it turns the redirect
 * off, shows a setup hint through the view model, or turns the redirect on. Each write through
 * FireTvHomeControl is followed by incrementing the shared revision by one.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class HomeButtonItem(
    private val redirect: Boolean,
    private val serviceEnabled: Boolean,
    private val connected: Boolean,
    private val granted: Boolean,
    private val context: Context,
    private val viewModel: LauncherViewModel,
    private val revision: MutableIntState,
) {
    /** Home redirect switch. */

    @Composable
    fun LazyItemScope.Content() {
        // Branch order matters because a saved redirect is reported before any setup hint. For
        // example, redirect=true with connected=false yields "Saved ON, but inactive" rather than
        // the restore text.
        val redirectDescription = when {
            redirect && (!serviceEnabled || !connected) -> "Saved ON, but inactive until the service starts"
            redirect -> "Press OK to restore normal Amazon Home"
            !granted && !serviceEnabled -> "ADB permission needed · see setup below"
            !serviceEnabled -> "Enable the service above first"
            !connected -> "Wait for the service to start"
            else -> "Press OK to redirect Amazon Home to TVApplaunchЯ"
        }
        // Turning the redirect off is allowed in every state, but turning it on needs the service
        // both enabled and connected. The remember keys cover every captured flag, so each click
        // sees current values.
        val updateRedirect = remember(redirect, context, granted, serviceEnabled, viewModel, connected) {
            ({
                if (redirect) {
                    FireTvHomeControl.setRedirect(context, false)
                    writeRevision(revision, readRevision(revision) + 1)
                } else if (!granted && !serviceEnabled) {
                    viewModel.showMessage("Complete the ADB setup below, then enable the service.")
                } else if (!serviceEnabled || !connected) {
                    viewModel.showMessage("Enable the service and wait for it to start first.")
                } else {
                    FireTvHomeControl.setRedirect(context, true)
                    writeRevision(revision, readRevision(revision) + 1)
                }
            })
        }
        SettingsToggleRow(
            title = "HOME BUTTON → TVAPPLAUNCHЯ",
            description = redirectDescription,
            enabled = redirect,
            onToggle = updateRedirect,
        )
    }
}
