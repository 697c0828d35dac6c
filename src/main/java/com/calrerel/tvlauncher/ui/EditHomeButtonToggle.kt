/*
 * Renders a settings toggle tile that shows and flips whether the edit-home button is visible,
 * writing the change through the view model's appearance update.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.calrerel.tvlauncher.model.Appearance

internal class EditHomeButtonToggle(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        val visible = appearance.showEditHomeButton
        // The flip negates the current value handed to the update, not the captured appearance, so
        // it always inverts the latest stored setting.
        val toggle = remember(viewModel) { { viewModel.updateAppearance { current -> current.copy(showEditHomeButton = !current.showEditHomeButton) } } }
        SquiffyToggleTile(
            title = "EDIT HOME BUTTON",
            checked = visible,
            onClick = toggle,
        )
    }
}
