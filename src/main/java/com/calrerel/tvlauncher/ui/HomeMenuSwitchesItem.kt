/*
 * Shows the group heading for the Home and Menu switches plus one line of guidance chosen from the
 * permission and service flags.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

internal class HomeMenuSwitchesItem(
    private val granted: Boolean,
    private val serviceEnabled: Boolean,
    private val connected: Boolean,
) {
    /** Heading for Home and Menu switches. */

    @Composable
    fun LazyItemScope.Content() {
        SettingsGroupHeading("HOME & MENU SWITCHES")
        // If either granted or serviceEnabled is true, the nested checks pick the text: service
        // off, then not connected, then ready. Only when both are false is the ADB text shown. For
        // example, granted=true with serviceEnabled=false gives the enable-the-service text.
        val toggleReason = when {
            granted || serviceEnabled -> if (!serviceEnabled) "Enable the service above before switching either control on." else if (!connected) "Waiting for Fire OS to start the service; both switches can be turned off at any time." else "Select a switch to turn it on or off."
            else -> "Both are OFF. Complete the one-time ADB step below, then enable the service."
        }
        Text(toggleReason, color = SquiffyColors.textSecondary, style = SquiffyType.body)
    }
}
