/*
 * Shows one preview channel as a home row in a lazy list, giving it a callable that sends program
 * launches to the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.PreviewChannel

internal class PreviewChannelItem(
    private val channel: PreviewChannel,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Keyed on viewModel, the launcher stays the same across recompositions, so the row gets a
        // stable callback until the view model changes.
        val launch = remember(viewModel) { PreviewProgramLauncher(viewModel) }
        PreviewChannelHomeRow(channel, launch)
    }
}
