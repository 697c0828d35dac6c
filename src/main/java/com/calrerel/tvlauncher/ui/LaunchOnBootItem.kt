/*
 * Renders the launch-on-boot toggle row, where a click writes the inverse of the current boot flag
 * through FireTvHomeControl and then increments the shared revision by one.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class LaunchOnBootItem(
    private val boot: Boolean,
    private val context: Context,
    private val revision: MutableIntState,
) {
    /** Start TVApplaunchЯ after a device restart. */

    @Composable
    fun LazyItemScope.Content() {
        // The lambda captures boot, so boot is a remember key. Without that key, a later click
        // would keep writing the same stale inverse.
        val toggleBoot = remember(context, boot) {
            ({
                FireTvHomeControl.setBoot(context, !boot)
                writeRevision(revision, readRevision(revision) + 1)
            })
        }
        SettingsToggleRow(
            title = "LAUNCH ON BOOT",
            description = "Start TVApplaunchЯ after a restart (optional)",
            enabled = boot,
            onToggle = toggleBoot,
        )
    }
}
