/*
 * Shows the preview channels status on the home screen, with a shortcut to settings. The status
 * comes from a shared mutable string state, and the visible channel list can turn one value into
 * another before it is shown.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.calrerel.tvlauncher.model.PreviewChannel

internal class PreviewStatusItem(
    private val visibleChannels: List<PreviewChannel>,
    private val navigate: (Screen) -> Unit,
    private val previewState: MutableState<String>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        PreviewChannelsHomeStatus(
            // A ready state with no visible channels is shown as empty.
            status = if (previewState.value == "READY" && visibleChannels.isEmpty()) {
                "EMPTY"
            } else {
                // Any other value is passed on unchanged, even when no channels are visible.
                previewState.value
            },
            onOpenSettings = { navigate(Screen.SETTINGS) },
        )
    }
}
