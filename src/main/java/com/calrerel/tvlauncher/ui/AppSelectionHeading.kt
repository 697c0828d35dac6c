/*
 * Shows a fixed title string as a heading styled by SquiffyType, drawn within a lazy grid item
 * scope.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.theme.SquiffyType

/** Renders the heading above the app-selection grid. */
private class AppSelectionHeading(private val title: String) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Bottom padding of 8 dp separates the heading from what follows it.
        Text(
            text = title,
            style = SquiffyType.screenHeading,
            modifier = Modifier.padding(bottom = 8.dp),
        )
    }
}
