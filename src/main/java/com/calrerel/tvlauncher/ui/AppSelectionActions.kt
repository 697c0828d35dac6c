/*
 * Draws three equal-width buttons that act on a shared set of chosen package names. One empties
 * the set, one calls dismiss, and one hands the current set to onDone as a list.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction

/** Renders the CLEAR / CANCEL / DONE action row below the selection grid. */
internal class AppSelectionActions(
    private val dismiss: () -> Unit,
    private val onDone: (List<String>) -> Unit,
    private val chosen: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Remembered without keys; it assigns an empty set, which recomposes anything reading
            // chosen, including the DONE count.
            val clear: () -> Unit = remember { { chosen.value = emptySet() } }
            SquiffyInlineAction("CLEAR", clear, Modifier.weight(1f))
            SquiffyInlineAction("CANCEL", dismiss, Modifier.weight(1f))
            // Reads chosen.value when clicked, not when composed, so onDone sees every toggle made
            // before DONE is pressed; a set of {a, b} arrives as a two-item list.
            val done: () -> Unit = remember(onDone) { { onDone(chosen.value.toList()) } }
            SquiffyInlineAction(
                title = "DONE (${chosen.value.size})",
                onClick = done,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
