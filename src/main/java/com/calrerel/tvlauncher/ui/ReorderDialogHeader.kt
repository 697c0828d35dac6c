/*
 * Draws the heading block of a reorder list: the uppercased title, an app count tagged HOME ROW in
 * brand red, a hint about using the remote, and the spacing around them.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

@Composable
fun LazyItemScope.ReorderDialogHeader(
    title: String,
    packages: List<String>
) {
    // A long title stays on one line and ends in an ellipsis.
    Text(
        text = "REORDER ${title.uppercase()}",
        style = SquiffyType.screenHeading,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
    Spacer(Modifier.height(6.dp))
    // The count is packages.size, so five packages show "5 APPS · HOME ROW".
    Text(
        text = "${packages.size} APPS  ·  HOME ROW",
        color = SquiffyColors.brandRed,
        style = SquiffyType.metadata
    )
    Spacer(Modifier.height(12.dp))
    Text(
        text = "Choose LEFT or RIGHT with your remote. Your Home screen updates as you move apps.",
        color = SquiffyColors.textSecondary
    )
    // This gap separates the heading from the list items that follow.
    Spacer(Modifier.height(16.dp))
}
