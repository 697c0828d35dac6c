/*
 * Produces a single status line summarizing the service and its Home and Menu controls, picked
 * from five flags by a first-match when. It makes no writes and handles no clicks.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

internal class ServiceStatusItem(
    private val serviceEnabled: Boolean,
    private val connected: Boolean,
    private val redirect: Boolean,
    private val menu: Boolean,
    private val granted: Boolean,
) {
    /** Service and Home/Menu status line. */

    @Composable
    fun LazyItemScope.Content() {
        // The branches run from most to least active. Redirect and menu count only when the
        // service is both enabled and connected, so serviceEnabled=true, connected=false,
        // redirect=true shows WAITING. The granted flag is consulted only when the service is
        // disabled.
        val serviceStatus = when {
            serviceEnabled && connected && redirect && menu -> "HOME & MENU ON  ·  Both open TVApplaunchЯ"
            serviceEnabled && connected && redirect -> "HOME BUTTON ON  ·  Amazon Home redirects to TVApplaunchЯ"
            serviceEnabled && connected && menu -> "MENU SHORTCUT ON  ·  Home redirect is off"
            serviceEnabled && connected -> "SERVICE READY  ·  Home and Menu controls are off"
            serviceEnabled -> "WAITING  ·  Fire OS has not started the service yet"
            granted -> "PERMISSION GRANTED  ·  Enable the service below"
            else -> "SETUP NEEDED  ·  No Home redirect is active"
        }
        // The accent color appears exactly when one of the first three branches matched: the
        // service is enabled and connected, and at least one of redirect or menu is on.
        Text(
            text = serviceStatus,
            color = if (serviceEnabled && connected && (redirect || menu)) accentColor(LocalSquiffyAppearance.current) else SquiffyColors.textPrimary,
            style = SquiffyType.settings,
        )
    }
}
