/*
 * Renders one row of a reorderable home-app list: a two-digit position, the app's icon, its label
 * with a position caption, and left/right buttons that ask the caller to swap the row with a
 * neighbour. The row reads only the package at its index. Reordering goes through onMove, so the
 * caller owns the list and must supply the new order for the rows to change.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

@Composable
internal fun LazyItemScope.ReorderAppItem(
    index: Int,
    packages: List<String>,
    appNames: Map<String, InstalledApp>,
    onMove: (Int, Int) -> Unit,
) {
    // The index must lie in 0..packages.lastIndex, or the list lookup throws.
    val packageName = packages[index]
    // Rows alternate: indices 0 and 2 get the translucent surface fill, index 1 stays transparent,
    // giving a striped list.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 82.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (index % 2 == 0) SquiffyColors.surface.copy(alpha = 0.58f) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The position is one-based and zero-padded to two digits, so index 0 shows "01" and index
        // 11 shows "12". Index 99 shows "100", with no further padding.
        Text(
            text = (index + 1).toString().padStart(2, '0'),
            color = SquiffyColors.brandRed,
            style = SquiffyType.category,
            modifier = Modifier.width(48.dp),
        )
        ReorderAppIcon(packageName)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // If no InstalledApp entry exists for the package, the raw package name is shown
            // instead.
            Text(
                text = appNames[packageName]?.label ?: packageName,
                style = SquiffyType.settings,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "POSITION ${index + 1} ON HOME",
                color = SquiffyColors.textMuted,
                style = SquiffyType.metadata,
            )
        }
        if (index > 0) {
            // The callback is keyed on both onMove and index, so it is rebuilt when either
            // changes. For index 3 it calls onMove(3, 2).
            val moveLeft = remember(onMove, index) { { onMove(index, index - 1) } }
            SquiffyInlineAction(
                "← LEFT",
                moveLeft,
                Modifier.width(112.dp),
            )
        } else {
            // A spacer as wide as the button keeps the caption column and the right button lined
            // up on the first row.
            Spacer(Modifier.width(112.dp))
        }
        Spacer(Modifier.width(10.dp))
        // The last row gets no right button. With a single package, the row shows neither button.
        if (index < packages.lastIndex) {
            val moveRight = remember(onMove, index) { { onMove(index, index + 1) } }
            SquiffyInlineAction(
                "RIGHT →",
                moveRight,
                Modifier.width(112.dp),
            )
        } else {
            Spacer(Modifier.width(112.dp))
        }
    }
}
