/*
 * Renders the master service switch. A click asks FireTvHomeControl to flip the service state and
 * reports any failure through the view model.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class ServiceToggleItem(
    private val serviceEnabled: Boolean,
    private val context: Context,
    private val viewModel: LauncherViewModel,
    private val revision: MutableIntState,
) {
    /** Master service switch. */

    @Composable
    fun LazyItemScope.Content() {
        // The remember is keyed on serviceEnabled, so the captured inverse stays current after
        // each toggle.
        val toggleService = remember(context, serviceEnabled, viewModel) {
            ({
                // setServiceEnabled returns a Result. On failure its message is shown, or a fixed
                // text if the message is null. The revision is incremented by one whether or not
                // the change succeeded.
                FireTvHomeControl.setServiceEnabled(context, !serviceEnabled)
                    .onFailure { error ->
                        viewModel.showMessage(error.message ?: "Fire OS refused the change")
                    }
                writeRevision(revision, readRevision(revision) + 1)
            })
        }
        SettingsToggleRow(
            title = "TVAPPLAUNCHЯ SERVICE",
            description = if (serviceEnabled) "Stops the service and turns off Home and Menu controls" else "Required before turning on Home or Menu control",
            enabled = serviceEnabled,
            onToggle = toggleService,
        )
    }
}
