/*
 * Renders an edit-mode card showing where the TV preview channels sit among the visible home rows,
 * with buttons to shift them. previewPosition works as an insertion index into visibleRows, from 0
 * up to its size. It selects both the label text and which move buttons appear. Each button only
 * passes a step of -1 or 1 to the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

internal class EditHomeScreenPreviewItem(
    private val previewPosition: Int,
    private val visibleRows: List<AppRow>,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(SquiffyColors.surface.copy(alpha = 0.75f))
                .padding(20.dp),
        ) {
            Text("TV PREVIEW CHANNELS", style = SquiffyType.category)
            // Index 0 names the first row, an index equal to the size names the last row, and any
            // other index names the row just before the slot, so position 2 with three rows reads
            // "After" plus the title of visibleRows[1].
            val label = when (previewPosition) {
                // With no rows the size is also 0, but this branch matches first and falls back to
                // "Home controls".
                0 -> "Before ${visibleRows.firstOrNull()?.title ?: "Home controls"}"
                visibleRows.size -> "After ${visibleRows.lastOrNull()?.title ?: "Home rows"} · above Home controls"
                else -> "After ${visibleRows[previewPosition - 1].title}"
            }
            Text(label, color = SquiffyColors.textSecondary)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Move up appears only past slot 0 and move down only before the slot at index
                // size, the two ends of the range.
                if (previewPosition > 0) SquiffyInlineAction(stringResource(R.string.core_move_up), onClick = { viewModel.movePreviewChannels(-1) }, modifier = Modifier.weight(1f))
                if (previewPosition < visibleRows.size) SquiffyInlineAction(stringResource(R.string.core_move_down), onClick = { viewModel.movePreviewChannels(1) }, modifier = Modifier.weight(1f))
            }
        }
    }
}
