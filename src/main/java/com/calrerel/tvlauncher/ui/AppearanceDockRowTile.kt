/*
 * Shows a cycle tile that names the current dock row and moves to the next of the given choices on
 * each click, wrapping at the end.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceDockRowTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
    private val dockChoices: List<AppRow>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The label falls back to FAVOURITES when no choice has the stored id, which also covers
        // an empty list.
        SquiffyCycleTile(
            title = "DOCK ROW",
            value = dockChoices.firstOrNull { it.id == appearance.dockRowId }?.title ?: "FAVOURITES",
            onClick = {
                if (dockChoices.isNotEmpty()) {
                    // The emptiness check keeps the modulo below from dividing by zero. With three
                    // choices, index 2 gives (2 + 1) % 3 = 0, and a missing id gives -1 + 1 = 0.
                    viewModel.updateAppearance { current ->
                        // Step to the next row, wrapping around; an unknown id starts at the first row
                        val next =
                            (dockChoices.indexOfFirst { it.id == current.dockRowId } + 1)
                                .coerceAtLeast(0) % dockChoices.size
                        current.copy(dockRowId = dockChoices[next].id)
                    }
                }
            }
        )
    }
}
