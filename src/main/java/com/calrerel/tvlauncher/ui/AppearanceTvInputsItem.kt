/*
 * Draws the TV-inputs on/off tile. Each click negates showTvInputs on the Appearance supplied to
 * the updateAppearance lambda.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance

internal class AppearanceTvInputsItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // Unlike the other tiles' literal titles, this one is looked up from string resources, so
        // it follows the device locale.
        SquiffyToggleTile(
            title = stringResource(R.string.inputs_title),
            checked = appearance.showTvInputs,
            onClick = { viewModel.updateAppearance { it.copy(showTvInputs = !it.showTvInputs) } },
        )
    }
}
