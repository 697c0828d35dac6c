package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.PreviewChannel
import com.calrerel.tvlauncher.model.PreviewChannelProgram
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.designsystem.SquiffySectionTitle
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

/** One preview channel on Home: its title and a row of program cards. */
@Composable
internal fun PreviewChannelHomeRow(channel: PreviewChannel, onProgramClick: (String, String?) -> Unit) {
    Column {
        SquiffySectionTitle(channel.title)
        val item = PreviewProgramItem(channel.programs, onProgramClick, channel)
        LazyRow(contentPadding = PaddingValues(6.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            items(channel.programs.size) { index -> item.invoke(this, index) }
        }
    }
}

/** A program card; the click opens the program's deep link. */
@Composable
internal fun PreviewProgramCard(program: PreviewChannelProgram, onClick: () -> Unit) {
    SquiffyActionTile(title = program.title, onClick = onClick, modifier = Modifier.width(240.dp))
}

/**
 * Status line of the preview channels block: nothing once channels are shown, otherwise the
 * loading, empty or error text with a way to the settings.
 */
@Composable
internal fun PreviewChannelsHomeStatus(status: String, onOpenSettings: () -> Unit) {
    if (status == "READY") return
    Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = when (status) {
                "LOADING" -> "Loading TV preview channels…"
                "EMPTY" -> "No TV preview channels to show."
                else -> status
            },
            modifier = Modifier.weight(1f),
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
        if (status != "LOADING") SquiffyInlineAction("SETTINGS", onOpenSettings, Modifier.width(180.dp))
    }
}
