/*
 * Renders one preview program card for a lazy list index. A click forwards the channel's package
 * name and that program's deep link, which may be null.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.calrerel.tvlauncher.model.PreviewChannel
import com.calrerel.tvlauncher.model.PreviewChannelProgram

internal class PreviewProgramItem(
    private val items: List<PreviewChannelProgram>,
    private val onProgramClick: (String, String?) -> Unit,
    private val channel: PreviewChannel,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val program = items[index]
        PreviewProgramCard(
            program = program,
            onClick = { onProgramClick(channel.packageName, program.deepLinkUri) },
        )
    }
}
