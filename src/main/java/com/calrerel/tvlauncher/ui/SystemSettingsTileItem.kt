/*
 * Renders the settings tile at a given index from a list of title, description and action triples.
 * Its click is a SystemSettingsTileAction built from the view model and that action string.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class SystemSettingsTileItem(
    private val items: List<Triple<String, String, String>>,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val (title, description, action) = items[index]
        SquiffyActionTile(
            title = title,
            subtitle = description,
            onClick = remember(viewModel, action) { SystemSettingsTileAction(viewModel, action) },
            modifier = Modifier.height(120.dp),
        )
    }
}
