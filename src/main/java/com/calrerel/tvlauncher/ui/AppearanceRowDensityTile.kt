/*
 * Shows a cycle tile for row density, labelled by rowDensityLabel. Each click steps through the
 * RowDensity entries in declaration order.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.RowDensity

internal class AppearanceRowDensityTile(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The next density is taken from the lambda's current value. After the last entry, the
        // modulo returns the choice to index 0.
        SquiffyCycleTile(
            title = stringResource(R.string.density_title),
            value = rowDensityLabel(appearance.rowDensity),
            onClick = {
                viewModel.updateAppearance { current ->
                    current.copy(rowDensity = RowDensity.entries[(RowDensity.entries.indexOf(current.rowDensity) + 1) % RowDensity.entries.size])
                }
            }
        )
    }
}
